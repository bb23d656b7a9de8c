/*
 * Declares one method, loadConnectionErrorHtml, for implementers to define.
 */
package com.symeza.classifiednotifier.web;

public interface IWebViewHelper {


    void loadConnectionErrorHtml();

}
