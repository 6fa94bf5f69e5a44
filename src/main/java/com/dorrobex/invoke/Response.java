/*
 * Extends BaseResponse with no members of its own, so it fits Dispatcher.
 */
package com.dorrobex.invoke;

import com.dorrobex.core.model.base.result.BaseResponse;

public class Response extends BaseResponse {
}
