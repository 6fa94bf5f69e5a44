/*
 * Contract for the component that manages a page's views: named lookup, module views, refresh
 * containers and bindings registered by name, listeners and events, and popups, frames, frame
 * groups, windows and pages opened on behalf of a WebPageView. Most operations pair a WebPageView
 * with a parameter object for that operation.
 */
package com.uzmap.pkg.uzcore.view;

import android.view.View;
import android.view.ViewGroup;

import com.uzmap.pkg.uzcore.PageOptions;
import com.uzmap.pkg.uzcore.WebPageView;
import com.uzmap.pkg.uzcore.external.OverlayHost;
import com.uzmap.pkg.uzcore.ui.PopupPanel;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.params.AnimationParams;
import com.uzmap.pkg.uzcore.uzmodule.params.EventParams;
import com.uzmap.pkg.uzcore.uzmodule.params.FrameGroupParams;
import com.uzmap.pkg.uzcore.uzmodule.params.FrameParams;
import com.uzmap.pkg.uzcore.uzmodule.params.ListenerParams;
import com.uzmap.pkg.uzcore.uzmodule.params.PopupParams;
import com.uzmap.pkg.uzcore.uzmodule.params.WindowParams;

import java.util.List;

public interface ViewController {
    View findViewByName(String name);

    List<ViewEntry> getViews();

    List<ViewEntry> getModules();

    /**
     * handlePageAction answers with a boolean for an int code, and performAction takes an int code
     * together with a UZModuleContext.
     */
    boolean handlePageAction(WebPageView info, int wgt);

    void performAction(int wgt, WebPageView info, UZModuleContext context);

    /**
     * floated and addToFrame are two independent choices made per module view, under a name.
     */
    void addModuleView(View v, ViewGroup.LayoutParams lp, String name, boolean floated, boolean addToFrame);

    void attachPage(WebPageView info);

    void removeModuleView(View v);

    void detachPage(WebPageView info);

    /**
     * Refresh containers and view bindings are registered under a name.
     */
    void registerContainer(String name, RefreshContainer target);

    void registerBinding(String name, ViewBinding target);

    void clearViews();

    /**
     * addPageListener ties a listener to a WebPageView, while addListener takes only the
     * parameters.
     */
    void addPageListener(WebPageView info, ListenerParams callback);

    void removeListener(ListenerParams callback);

    void notifyListener(ListenerParams callback);

    void addListener(ListenerParams callback);

    void sendEvent(EventParams callback);

    void openPopup(WebPageView info, PopupParams callback);

    void closePopup(WebPageView info, PopupParams callback);

    void applyAnimation(WebPageView info, AnimationParams callback);

    void openFrame(WebPageView info, FrameParams callback);

    void closeFrame(WebPageView info, FrameParams callback);

    void updateFrame(WebPageView info, FrameParams callback);

    void bringFrameToFront(WebPageView info, FrameParams callback);

    void sendFrameToBack(WebPageView info, FrameParams callback);

    void openFrameGroup(WebPageView info, FrameGroupParams callback);

    void closeFrameGroup(WebPageView info, FrameGroupParams callback);

    void updateFrameGroup(WebPageView info, FrameGroupParams callback);

    void selectFrameGroupItem(WebPageView info, FrameGroupParams callback);

    void openWindow(WebPageView info, WindowParams callback);

    void openPage(WebPageView info, String name, PageOptions option);

    void setPanelCallback(PopupPanel.Callback callback);

    void setOverlayCallback(OverlayHost.Callback callback);

    void setInteractive(WebPageView info, boolean interactive);

    /**
     * Sends a named event with a boolean and a string parameter to a given WebPageView.
     */
    void dispatchPageEvent(WebPageView info, String eventName, boolean durationEnum, String param);
}
