/*
 * An empty base for results, which Dispatcher.resolve returns.
 */
package com.dorrobex.core.model.base.result;

public class BaseResult {
}
