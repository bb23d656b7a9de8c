/*
 * Declares expanding and collapsing of an action view.
 */
package com.symeza.classifiednotifier;

public interface IActionViewHelper {
    void expandActionView();
    void colapseActionView();
}
