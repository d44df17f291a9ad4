/*
 * Lets a list item name the view provider class that draws it.
 */
package com.mivaro.snmessenger.session.viewprovider;

public interface IItemBean {

    /**
     * 绑定ItemBean的ViewProvider
     */
    Class<? extends IViewProvider> getViewProviderClass();

}
