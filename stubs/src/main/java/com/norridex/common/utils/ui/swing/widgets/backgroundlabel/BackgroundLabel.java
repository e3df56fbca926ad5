// Stand-in for the maker's helper library: a component that shows a grey hint while it is empty.
package com.norridex.common.utils.ui.swing.widgets.backgroundlabel;

public interface BackgroundLabel {

    public void setBackgroundText(String text);
}
