/*
 * An empty marker interface; it declares no methods and adds no behaviour.
 */
package com.app.scc.interfaces;

public interface KeyInterface {
}
