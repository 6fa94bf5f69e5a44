/*
 * An empty base for requests, which Dispatcher takes and Request extends.
 */
package com.dorrobex.core;

public class BaseRequest {
}
