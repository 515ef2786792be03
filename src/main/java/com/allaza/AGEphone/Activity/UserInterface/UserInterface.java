/*
 * Keeps one UI state object for the main activity, reached only through static methods that
 * forward to a private instance; most of them report through ErrorManager and return null, false,
 * -1 or a mock when no instance exists. Startup runs in a fixed order. initialize creates and
 * registers the instance, finalize inflates and lays out the main layout and registers a second
 * initialization element for the components, and onStartupCompleted sets the ready flag and drains
 * the queued layout callbacks. activateMainLayout then puts the root view on screen. Tab,
 * context-menu and options-menu events go to the current socket view or to registered handlers,
 * and dispose tears everything down and clears the instance.
 */
package com.allaza.AGEphone.Activity.UserInterface;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.BaseActivityClasses;
import com.allaza.AGEphone.Activity.Fragments.FragmentContacts;
import com.allaza.AGEphone.Activity.Fragments.FragmentDial;
import com.allaza.AGEphone.Activity.Fragments.FragmentSettings;
import com.allaza.AGEphone.Activity.Fragments.TabFragmentManager;
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost;
import com.allaza.AGEphone.Activity.UserInterface.History.CallHistoryView;
import com.allaza.AGEphone.Activity.UserInterface.TopAnimator.TopAnimatorView;
import com.allaza.AGEphone.Activity.UserInterface.Various.TextSizeManager;
import com.allaza.AGEphone.Activity.UserInterface.ViewHierarchy.SocketViewInterface;
import com.allaza.AGEphone.Activity.UserInterface.ViewHierarchy.ViewHierarchyController;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.FunctionalityLocker;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InitializationManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.agephonelibrary.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Takes part in InitializationManager as the USER_INTERFACE element, depending only on the error
 * manager. It reports itself initialized for as long as the static instance exists.
 */
public class UserInterface implements InitializationManager.InitializationElement {

    //region InnerObjects

    public interface TabChangedCallback {
        /**
         * Called by informTabChangedCallbacks with the tab types before and after a switch.
         * openDialpadWithNumber uses this callback as a one-shot hook.
         */
        public void onTabChanged(CustomTabHost.TabType oldTab, CustomTabHost.TabType newTab);
    }

    public interface LayoutLoadingCompletedCallback {
        /**
         * Runs once the UI has finished starting: either right away if onStartupCompleted has
         * already run, or when onStartupCompleted drains the queue.
         */
        public void handleLayoutLoadingCompleted();
    }

    public interface TabSubViewChangedCallback {
        /**
         * Receives the tab type and sub-view tag passed to informTabSubViewChangedCallbacks; the
         * meaning of the tag is left to the socket views that use it.
         */
        public void onTabSubViewChanged(CustomTabHost.TabType tabType, int subViewTag);
    }

    //endregion


    //region Fields

    private static final String LOG_TAG = "UserInterface";

    /**
     * The sole instance is set by initialize and nulled at the end of dispose. Every
     * instance-bound static method checks it first, so calls made before startup or after teardown
     * log an error instead of throwing.
     */
    private static UserInterface instance;

    /**
     * Logged when the instance itself is missing, whereas the next message is used mainly when the
     * instance or its views are not ready.
     */
    private static final String LOG_MESSAGE_ACTIVITY_NOT_RUNNING = "activity is not running";
    private static final String LOG_MESSAGE_NOT_INITIALIZED = "UserInterface is not initialized";

    /**
     * The activity given to initialize; it is used for inflation, display size and theme lookups,
     * and dispose sets it back to null.
     */
    private FragmentActivity activity;

    private RootView mainView;
    private TopAnimatorView topAnimatorView;
    private CustomTabHost tabHost;
    /**
     * Created with the instance, so it exists even before finalize. This is why getDialView and
     * the other fragment getters can reach it without a null check.
     */
    private TabFragmentManager tabFragmentManager = new TabFragmentManager();
    private ScreenlockView screenlockView;

    /**
     * Zero matches what Android's Resources.getIdentifier returns for a missing resource and what
     * TypedValue.resourceId holds when nothing was resolved.
     */
    public static final int INVALID_RESOURCE_ID = 0;

    /**
     * These are static, so they survive dispose. They read 0 until retrieveDisplayDimensions or
     * setDisplayDimensions stores the visible frame size used to measure inflated layouts.
     */
    private static int displayWidth;
    private static int displayHeight;

    /**
     * isInitialized turns true only in onStartupCompletedByInstance. isMainLayoutActive turns true
     * only in activateMainLayout, and openView ignores every request until then.
     */
    private boolean isInitialized = false;
    private boolean isMainLayoutActive = false;

    /**
     * This is static and tracked separately from the instance: onCreateOptionsMenu sets it and
     * onOptionsMenuClosed clears it.
     */
    private static boolean isOptionsMenuVisible;

    // Callback lists
    private LinkedList<LayoutLoadingCompletedCallback> layoutLoadingCompletedCallbacks = new LinkedList<LayoutLoadingCompletedCallback>();
    /**
     * Registration is guarded by a contains check, so each callback object appears at most once.
     * Dispatch iterates over a copy, so listeners can remove themselves while being called.
     */
    private List<TabChangedCallback> tabChangedCallbacks = new LinkedList<>();
    private List<TabSubViewChangedCallback> tabSubViewChangedCallbacks = new LinkedList<>();

    /**
     * Set from outside through setCurrentSocketView. It receives back-button presses, options-menu
     * calls and the sub-view tag passed to openView.
     */
    private SocketViewInterface currentSocketView;

    // cached bitmaps
    private Bitmap defaultContactBitmap;

    // Context menu support
    private Map<View, ContextMenuHandler> mappingActivatingViewToContextMenuHandler = new HashMap<>();
    /**
     * These track the one context menu being shown and the handler that created it.
     * onCreateContextMenu sets both, and onContextMenuClosed clears both together.
     */
    private ContextMenuHandler currentContextMenuHandler = null;
    private ContextMenu currentContextMenu = null;

    /**
     * Built at the end of finalizeInstance. It stays null if finalize never ran, which is why
     * dispose checks it before deregistering.
     */
    private InitializationManager.InitializationElement componentsInitializationElement;

    //endregion


    //region Constructors

    private UserInterface(FragmentActivity activity){
        // Only the activity and the placeholder bitmap are set here; the views are inflated later
        // in finalizeInstance.
        this.activity = activity;
        // Decoded eagerly so getDefaultContactBitmap can hand out a cached copy. It is re-decoded
        // there if it was recycled.
        defaultContactBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.picture_base);
    }

    //endregion


    //region Getters and Setters

    public static boolean isLayoutLoadingCompleted(){
        // Same test as hasInitializationFinished but with no error logged, so it can be polled
        // before initialize has run.
        return instance!=null && instance.isInitialized;
    }

    /**
     * Appends to the end of the queue, so callbacks run in the order they were added.
     */
    public static void addLayoutLoadingCompletedCallback(LayoutLoadingCompletedCallback layoutLoadingCompletedCallback){
        addLayoutLoadingCompletedCallback(layoutLoadingCompletedCallback, false);
    }

    /**
     * addToFront lets a caller run ahead of callbacks queued earlier. With no instance the
     * callback is dropped after the error is logged; it is neither run nor queued.
     */
    public static void addLayoutLoadingCompletedCallback(LayoutLoadingCompletedCallback layoutLoadingCompletedCallback, boolean addToFront){
        if (instance!=null){
            instance.addLayoutLoadingCompletedCallbackByInstance(layoutLoadingCompletedCallback, addToFront);
        }
        else{
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_ACTIVITY_NOT_RUNNING);
        }
    }

    private void addLayoutLoadingCompletedCallbackByInstance(LayoutLoadingCompletedCallback layoutLoadingCompletedCallback, boolean addToFront){
        // Once startup is done, nothing is queued: the callback runs synchronously on the calling
        // thread before this method returns.
        if (isInitialized) {

            layoutLoadingCompletedCallback.handleLayoutLoadingCompleted();
        }
        else{
            if (addToFront){
                // addFirst puts this callback before every callback already waiting. If two are
                // added this way, the later one runs first.
                layoutLoadingCompletedCallbacks.addFirst(layoutLoadingCompletedCallback);
            }
            else{
                layoutLoadingCompletedCallbacks.addLast(layoutLoadingCompletedCallback);
            }
        }
    }

    public static Bitmap getDefaultContactBitmap() {
        return getDefaultContactBitmap(false);
    }

    /**
     * With an instance the bitmap is cached and shared, so callers should not recycle it; if they
     * do, the next call decodes it again. Without an instance every call decodes a fresh bitmap.
     * isAccessedFromActivityLaunch only suppresses the error report for that early case.
     */
    public static Bitmap getDefaultContactBitmap(boolean isAccessedFromActivityLaunch) {
        if (instance!=null){
            if(instance.defaultContactBitmap == null || instance.defaultContactBitmap.isRecycled()){
                instance.defaultContactBitmap = BitmapFactory.decodeResource(ApplicationBase.getContext().getResources(), R.drawable.picture_base);
            }
            return instance.defaultContactBitmap;
        }
        else{
            if (!isAccessedFromActivityLaunch){
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_ACTIVITY_NOT_RUNNING);
            }
            return BitmapFactory.decodeResource(ApplicationBase.getContext().getResources(), R.drawable.picture_base);

        }
    }

    //endregion


    //region Initialization

    public static void initialize(FragmentActivity activity){
        // Any earlier instance is replaced without being disposed, so the usual cycle is dispose
        // first, then initialize.
        instance = new UserInterface(activity);

        // The instance is registered before the layout, animation and view-hierarchy helpers are
        // set up, so dependants waiting on USER_INTERFACE are released at this point, before any
        // view exists.
        InitializationManager.elementHasBeenInitialized(instance);

        LayoutManager.initialize(activity);

        AnimationRepository.initialize();

        ViewHierarchyController.initialize();
    }

    /**
     * This is the second startup stage: it builds the views from the activity stored by
     * initialize. It must run after initialize and before activateMainLayout.
     */
    public static void finalize(FragmentActivity activity){

        if (instance!=null){
            instance.finalizeInstance();
        }
        else{
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_ACTIVITY_NOT_RUNNING);
        }
    }

    /**
     * Builds the view tree off screen and wires up the tab machinery. Only then does it announce
     * the USER_INTERFACE_COMPONENTS element, so anything depending on it can rely on the tab host
     * and animator already existing.
     */
    private void finalizeInstance(){

        //region Initialize field objects

        // get display dimensions
        this.retrieveDisplayDimensions(this.activity);

        // The functionality locker repository is set up before inflation, presumably so that views
        // created by the inflater can use it during construction.
        FunctionalityLocker.FunctionalityLockerRepository.initialize();

        // read layout and create view
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the root's own layout_ attributes are not applied.
        // The explicit measure and layout below fix its size instead.
        this.mainView = (RootView) inflater.inflate(R.layout.main, null);

        // The tree is measured and laid out to exactly the display size before it is attached, so
        // child views already have real sizes while they initialize. For example, a 1080 by 1794
        // visible frame yields EXACTLY 1080 and EXACTLY 1794 specs and a layout rectangle of
        // (0,0)-(1080,1794).
        mainView.measure(
                View.MeasureSpec.makeMeasureSpec(getDisplayWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getDisplayHeight(), View.MeasureSpec.EXACTLY));
        mainView.layout(0, 0, getDisplayWidth(), getDisplayHeight());

        // This must come before the tab host is initialized, because the host is built from
        // getTabFragmentsInUse.
        tabFragmentManager.initialize(activity);

        // findSubViewWithAssertion reports a missing view as a critical error and returns null.
        // The result is stored either way, so getTopAnimator can return null if the layout lacks
        // the view.
        TopAnimatorView anim = UserInterface.findSubViewWithAssertion(mainView, R.id.TopAnimatorView);
        if (anim != null){
            anim.initialize(activity);
        }

        this.topAnimatorView = anim;

        // The tab host receives the fragments the manager decided to use; isTabAvailable and
        // getTabId later answer from this set.
        CustomTabHost host = UserInterface.findSubViewWithAssertion(mainView, R.id.tabhost);
        if (host != null){
            host.initialize(tabFragmentManager.getTabFragmentsInUse());
        }

        this.tabHost = host;

        // The lock screen view is only looked up here; it needs no initialization call.
        this.screenlockView = UserInterface.findSubViewWithAssertion(mainView, R.id.ScreenLockView);

        // calculate the text sizes, if necessary
        TextSizeManager.calculateIfNecessary();

        // initialize layouts and functionalities
        FunctionalityLocker.BasicFunctionalityLocker.initialize();

        //endregion

        this.componentsInitializationElement = new InitializationManager.InitializationElement() {
            // This separate element signals that the inflated components are ready. Its rollback
            // tears down the whole user interface, not just the components.
            @Override
            public InitializationManager.InitializationElementType getInitializationElementType() {
                return InitializationManager.InitializationElementType.USER_INTERFACE_COMPONENTS;
            }

            @Override
            public InitializationManager.InitializationElementType[] getInitializationDependencies() {
                // Initialization waits only on the error and dialog managers. The working
                // dependencies below add the conversation, call, account and screen-lock managers
                // the components need at runtime.
                return new InitializationManager.InitializationElementType[] {
                        InitializationManager.InitializationElementType.ERROR_MANAGER,
                        InitializationManager.InitializationElementType.DIALOG_MANAGER,
                };
            }

            @Override
            public InitializationManager.InitializationElementType[] getWorkingDependencies() {
                return new InitializationManager.InitializationElementType[] {
                        InitializationManager.InitializationElementType.ERROR_MANAGER,
                        InitializationManager.InitializationElementType.DIALOG_MANAGER,

                        InitializationManager.InitializationElementType.CONVERSATION_MANAGER,
                        InitializationManager.InitializationElementType.CALL_MANAGER,
                        InitializationManager.InitializationElementType.ACCOUNT_MANAGER,
                        InitializationManager.InitializationElementType.SCREENLOCK_MANAGER
                };
            }

            @Override
            public void rollbackInitialization() {
                // Rolling back the components disposes everything, including the USER_INTERFACE
                // element itself.
                UserInterface.dispose();
            }

            @Override
            public boolean isInitialized() {
                // This reports true unconditionally, because the element is only created and
                // registered once finalizeInstance has built the views.
                return true;
            }
        };

        InitializationManager.elementHasBeenInitialized(this.componentsInitializationElement);
    }

    /**
     * Marks the UI ready and fires the queued layout callbacks; it is reported as an error if
     * called before initialize.
     */
    public static void onStartupCompleted() {
        if (instance!=null){
            instance.onStartupCompletedByInstance();
        }
        else{
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_ACTIVITY_NOT_RUNNING);
        }
    }

    public void onStartupCompletedByInstance(){

        // The flag is set before the loop on purpose. A callback that registers another callback
        // while running takes the immediate path in addLayoutLoadingCompletedCallbackByInstance
        // and does not modify the list being iterated.
        isInitialized = true;

        for(LayoutLoadingCompletedCallback callback:layoutLoadingCompletedCallbacks){
            callback.handleLayoutLoadingCompleted();
        }
        // The queue is emptied so nothing runs twice; later registrations run immediately because
        // of the flag.
        layoutLoadingCompletedCallbacks.clear();
    }

    /**
     * Teardown order: the instance's own views go first, then the static helpers in roughly the
     * reverse order of setup, then both initialization elements are deregistered. The instance is
     * nulled last, so helpers disposed along the way can still reach it.
     */
    public static void dispose(){
        if (instance!=null){
            instance.disposeInstance();

            FunctionalityLocker.BasicFunctionalityLocker.dispose();

            FunctionalityLocker.FunctionalityLockerRepository.dispose();

            TextSizeManager.dispose();

            ViewHierarchyController.dispose();

            AnimationRepository.dispose();

            LayoutManager.dispose();

            // This check guards against disposal after initialize but before finalize, when no
            // components element was created.
            if (instance.componentsInitializationElement!=null){
                InitializationManager.elementHasBeenDisposed(instance.componentsInitializationElement);
            }

            InitializationManager.elementHasBeenDisposed(instance);

            instance = null;
        }
        else{
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_ACTIVITY_NOT_RUNNING);
        }
    }

    /**
     * Releases the view references and the bitmap, and empties the callback lists. The tab host
     * and animator are told to dispose before their references are dropped.
     */
    private void disposeInstance(){

        if (topAnimatorView!=null){
            topAnimatorView.dispose();
        }

        // Fragments are released before the tab host that displays them is disposed.
        tabFragmentManager.dispose();

        this.activity = null;
        this.mainView = null;
        this.topAnimatorView = null;
        if (this.tabHost != null) {
            this.tabHost.dispose();
            this.tabHost = null;
        }
        this.screenlockView = null;
        this.currentSocketView = null;

        // The bitmap is only dereferenced, not recycled, because callers may still hold the shared
        // copy returned by getDefaultContactBitmap.
        this.defaultContactBitmap = null;

        this.layoutLoadingCompletedCallbacks.clear();

        // The map is set to null rather than emptied. That is enough because the instance itself
        // is discarded right after.
        this.mappingActivatingViewToContextMenuHandler = null;
        this.currentContextMenuHandler = null;
        this.currentContextMenu = null;

        // check whether there are still listeners registered
        if (!tabChangedCallbacks.isEmpty()) {
            // Listeners still registered at this point are each logged, reported once as a
            // warning, and then dropped, so they are never called again.
            for (TabChangedCallback callback : tabChangedCallbacks) {
                ManagedLog.d(LOG_TAG, "Tab changed callback still registered: %s", String.valueOf(callback));
            }
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "There are still tab changed callbacks registered!");
            tabChangedCallbacks.clear();
        }

        // check whether there are still listeners registered
        if (!tabSubViewChangedCallbacks.isEmpty()) {

            // The same leftover check is applied to the sub-view listeners.
            for (TabSubViewChangedCallback callback : tabSubViewChangedCallbacks) {
                ManagedLog.d(LOG_TAG, "Tab subview changed callback still registered: %s", String.valueOf(callback));
            }
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "There are still tab subview changed callbacks registered!");
            tabSubViewChangedCallbacks.clear();
        }

    }

    //endregion


    //region Method Calls

    public static void messageToUser(String message) {
        // This only writes a debug log entry; nothing is shown on screen.
        ManagedLog.d(LOG_TAG, "messageToUser: " + message);
    }

    /**
     * Reports whether the current socket view consumed the back press, through its settings-header
     * Done handling. It returns false when no socket view is set, leaving the caller to apply its
     * default back behaviour.
     */
    public static boolean handleBackButtonPressed(){

        boolean result = false;

        SocketViewInterface currentSocketView = getCurrentSocketView();
        if (currentSocketView != null){
            result = currentSocketView.handleSettingsHeaderDoneButtonPressed();
        }

        return result;
    }

    //endregion


    //region Utility Methods

    public static <T extends View> T findSubViewWithAssertion(View topView, int subViewID) {
        // T is inferred from the caller's assignment target, so no cast is needed at the call
        // site.
        View subView;
        T result;

        // Every failure path reports a CRITICAL_ERROR and returns null, so callers must null-check
        // the result.
        if (topView == null) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, "A null pointer was passed");
            return null;
        }

        try {
            subView = topView.findViewById(subViewID);
        }
        catch (ClassCastException ex){
            ErrorManager.handleError(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, "Sub view has incorrect type");
            return null;
        }

        if (subView == null) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, "Sub view not found");
            return null;
        }

        // Because of erasure, this cast is not checked here. A view of the wrong type throws
        // ClassCastException at the caller's assignment instead.
        result = (T)subView;

        return result;
    }

    //endregion

    //region Tab Hosting

    public static void addTabChangedCallback(TabChangedCallback callback){

        // A callback that is already registered is ignored silently, so calling this twice still
        // delivers each event only once.
        if (instance != null) {

            if (instance.tabChangedCallbacks.contains(callback)) {
                return;
            }

            instance.tabChangedCallbacks.add(callback);
        }
        else{
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_ACTIVITY_NOT_RUNNING);
        }
    }

    public static void removeTabChangedCallback(TabChangedCallback callback){

        if (instance != null) {
            // Removing a callback that was never added does nothing.
            instance.tabChangedCallbacks.remove(callback);
        }
        else{
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_ACTIVITY_NOT_RUNNING);
        }
    }

    public static void informTabChangedCallbacks(CustomTabHost.TabType oldTab, CustomTabHost.TabType newTab) {

        if (instance != null) {

            // copy list to avoid "ConcurrentModificationException"
            ArrayList<TabChangedCallback> callbackCopy = new ArrayList<TabChangedCallback>(instance.tabChangedCallbacks);
            // Callbacks run in registration order on the calling thread. Because the loop uses a
            // copy, a callback that removes itself, as openDialpadWithNumber's does, does not stop
            // the others from running.
            for (TabChangedCallback callback : callbackCopy) {
                callback.onTabChanged(oldTab, newTab);
            }
        }
        else{
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_ACTIVITY_NOT_RUNNING);
        }
    }

    public static void addTabSubViewChangedCallback(TabSubViewChangedCallback callback){

        if (instance != null) {

            if (instance.tabSubViewChangedCallbacks.contains(callback)) {
                return;
            }

            // The sub-view listener list follows the same no-duplicates rule as the tab listener
            // list.
            instance.tabSubViewChangedCallbacks.add(callback);
        }
        else{
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_ACTIVITY_NOT_RUNNING);
        }
    }

    public static void removeTabSubViewChangedCallback(TabSubViewChangedCallback callback){
        if (instance != null) {
            instance.tabSubViewChangedCallbacks.remove(callback);
        }
        else{
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_ACTIVITY_NOT_RUNNING);
        }
    }

    public static void informTabSubViewChangedCallbacks(CustomTabHost.TabType tabType, int tabSubViewTag) {

        if (instance != null) {

            // copy list to avoid "ConcurrentModificationException"
            ArrayList<TabSubViewChangedCallback> callbackCopy = new ArrayList<TabSubViewChangedCallback>(instance.tabSubViewChangedCallbacks);
            // The same copy-then-iterate dispatch is used, for the same reason.
            for (TabSubViewChangedCallback callback : callbackCopy) {
                callback.onTabSubViewChanged(tabType, tabSubViewTag);
            }
        }
        else{
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_ACTIVITY_NOT_RUNNING);
        }
    }

    /**
     * Returns false and logs an error if finalize has not created the tab host yet.
     */
    public static boolean isTabAvailable(CustomTabHost.TabType tabType){

        boolean isAvailable = false;

        CustomTabHost tabHost = getTabHost();
        if (tabHost != null){
            isAvailable = tabHost.isTabAvailable(tabType);
        }
        else{
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_NOT_INITIALIZED);
        }

        return isAvailable;
    }

    public static void openDialpadWithNumber(final String number){
        // The callback is registered before openView, so it is in place for the next tab change,
        // whatever tab that turns out to be. It removes itself on its first call, so the number is
        // set once.
        UserInterface.addTabChangedCallback(new TabChangedCallback() {
            @Override
            public void onTabChanged(CustomTabHost.TabType oldTab, CustomTabHost.TabType newTab) {
                UserInterface.removeTabChangedCallback(this);
                // The number is applied inside the callback, after the switch, rather than before
                // opening the dial pad.
                UserInterface.getDialView().setDialNumber(number);
            }
        });
        UserInterface.openView(CustomTabHost.TabType.DIALPAD);
    }

    public static void openView(CustomTabHost.TabType tabType){
        // Sub-view tag 0 is forwarded to the socket view as the sub view to open.
        UserInterface.openView(tabType, 0);
    }

    public static void openView(int newTab){
        UserInterface.openView(newTab, 0);
    }

    public static void openView(CustomTabHost.TabType tabType, int tabSubViewTag){

        // When there is no tab host this yields -1. The overload below then returns early on its
        // own null checks, so -1 never reaches setCurrentTab.
        int newTab = getTabId(tabType);
        UserInterface.openView(newTab, tabSubViewTag);
    }

    /**
     * The guards run in order: instance, main layout activated, main view built, tab host present.
     * Only the activation check logs at info level, because calls arriving during startup are
     * expected and are skipped silently rather than queued.
     */
    public static void openView(int newTab, int tabSubViewTag){

        UserInterface userInterface = instance;
        if (userInterface == null){
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_NOT_INITIALIZED);
            return;
        }
        if (!userInterface.isMainLayoutActive){
            ManagedLog.i(LOG_TAG, "Main layout is not active yet, skipping call to open specific view");
            return;
        }
        if (userInterface.mainView == null){
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "User interface is not loaded yet, cannot switch to specific tab");
            return;
        }

        CustomTabHost tabHost = userInterface.tabHost;
        if (tabHost == null){
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_NOT_INITIALIZED);
            return;
        }

        // The socket view is read after the tab switch, so a socket view set during setCurrentTab
        // is the one asked to open the sub view.
        tabHost.setCurrentTab(newTab);

        SocketViewInterface currentSocketView = userInterface.currentSocketView;
        if (currentSocketView != null){
            currentSocketView.openSubView(tabSubViewTag);
        }
        else{
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "currentSocketView is null");
        }
    }

    /**
     * Passing null is accepted and clears the target, after which back presses and options menus
     * return false.
     */
    public static void setCurrentSocketView(SocketViewInterface socketViewInterface) {
        if (instance != null){
            instance.currentSocketView = socketViewInterface;
        }
        else{
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_ACTIVITY_NOT_RUNNING);
        }
    }

    /**
     * Returns -1 without logging when no tab host exists, unlike isTabAvailable and getTabId.
     */
    public static int getCurrentTabId(){
        int tabId = -1;

        CustomTabHost tabHost = getTabHost();
        if (tabHost!=null) {
            tabId = tabHost.getCurrentTab();
        }

        return tabId;
    }

    /**
     * Returns null without logging when no tab host exists.
     */
    public static CustomTabHost.TabType getCurrentTabType() {
        CustomTabHost.TabType tabType = null;

        CustomTabHost tabHost = getTabHost();
        if (tabHost!=null) {
            tabType = tabHost.getCurrentTabType();
        }

        return tabType;
    }

    /**
     * This is the quiet accessor used by the back-button and options-menu routing; a missing
     * instance simply yields null.
     */
    public static SocketViewInterface getCurrentSocketView() {

        SocketViewInterface currentSocketViewInterface = null;
        if (instance != null){
            currentSocketViewInterface = instance.currentSocketView;
        }

        return currentSocketViewInterface;
    }

    //endregion

    //region Context Menu
    public static void registerForContextMenu(View activatingView, ContextMenuHandler contextMenuHandler) {
        // Each view maps to exactly one handler. A second registration for the same view is
        // reported and ignored, so the first handler stays in place until
        // unregisterFromContextMenu.
        if (instance != null){
            if(!instance.mappingActivatingViewToContextMenuHandler.containsKey(activatingView)) {
                instance.mappingActivatingViewToContextMenuHandler.put(activatingView, contextMenuHandler);
                GlobalClassAccess.getMainActivity().registerForContextMenu(activatingView);
            } else {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "View for context menu is already occupied");
            }
        } else {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_ACTIVITY_NOT_RUNNING);
        }
    }

    /**
     * The platform is only told to unregister when a mapping was actually removed, so
     * unregistering an unknown view does nothing.
     */
    public static void unregisterFromContextMenu(View activatingView) {
        if (instance != null){
            if (instance.mappingActivatingViewToContextMenuHandler.remove(activatingView) != null) {
                GlobalClassAccess.getMainActivity().getActivity().unregisterForContextMenu(activatingView);
            }
        } else {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_ACTIVITY_NOT_RUNNING);
        }
    }

    /**
     * Uses the activity currently tracked by ApplicationBase, falling back to the main activity. A
     * menu opened from a secondary activity is therefore anchored there.
     */
    public static void openContextMenu(View view) {
        Activity currentActivity;
        BaseActivityClasses.AgephoneActivityInterface currentBaseActivity = ApplicationBase.getCurrentActivity();
        if(currentBaseActivity != null) {
            currentActivity = currentBaseActivity.getActivity();
        } else {
            currentActivity = GlobalClassAccess.getMainActivity().getActivity();
        }
        // close any open context menu before opening the new one
        currentActivity.closeContextMenu();
        currentActivity.openContextMenu(view);
    }

    /**
     * Platform hook that links a menu to the handler registered for its view. Any menu still
     * tracked from before is settled first: the same menu object being reused is treated as
     * closed, while a different one is closed outright.
     */
    public static void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        ManagedLog.i(LOG_TAG, "Showing context menu");

        if(instance != null) {
            if(instance.currentContextMenu != null) {
                if(instance.currentContextMenu == menu) {
                    // Routing a reused menu through onContextMenuClosed lets the previous handler
                    // run its close logic before the same menu is filled again.
                    onContextMenuClosed(instance.currentContextMenu);
                    ManagedLog.i(LOG_TAG, "The context menu got reused from an older state");
                } else {
                    instance.currentContextMenu.close();
                    ManagedLog.i(LOG_TAG, "An existing context menu got closed");
                }
                instance.currentContextMenu = null;
            }

            ContextMenuHandler contextMenuHandler = null;

            // The handler is looked up by the exact view object the platform passes in, which must
            // be the view given to registerForContextMenu.
            contextMenuHandler = instance.mappingActivatingViewToContextMenuHandler.get(view);

            if(contextMenuHandler != null) {
                instance.currentContextMenuHandler = contextMenuHandler;
                instance.currentContextMenu = menu;
                // Both fields are set before the handler fills the menu, so item selections and
                // the close event that follow reach this handler.
                contextMenuHandler.onCreateContextMenu(menu, view, menuInfo);
            } else {
                ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "No context menu handler was registered for the view to create a context menu for (%s)", String.valueOf(view));
                // If no handler was found, the menu is closed immediately so an empty menu is not
                // shown.
                menu.close();
            }
        } else {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_ACTIVITY_NOT_RUNNING);
        }
    }

    /**
     * Forwards the item to whichever handler created the visible menu; it returns false when none
     * is tracked, so the platform continues its default handling.
     */
    public static boolean onContextItemSelected(MenuItem item) {
        if (instance != null){
            if (instance.currentContextMenuHandler != null) {
                return instance.currentContextMenuHandler.onContextItemSelected(item);
            } else {
                ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Context menu is not properly initialized");
            }
        } else {
            ErrorManager.handleError(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, LOG_MESSAGE_NOT_INITIALIZED);
        }
        return false;
    }

    /**
     * The handler's close logic runs only when both a handler and a menu are tracked. Both fields
     * are then cleared, so a second close event for the same menu is reported as a bug rather than
     * delivered twice.
     */
    public static void onContextMenuClosed(Menu menu) {
        ManagedLog.i(LOG_TAG, "Context menu gets closed");

        if(instance != null) {
            if (instance.currentContextMenuHandler != null) {
                if(instance.currentContextMenu != null) {
                    instance.currentContextMenuHandler.onContextMenuClosed(menu);
                    instance.currentContextMenu = null;
                    instance.currentContextMenuHandler = null;
                } else {
                    ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Context menu is not properly initialized");
                }
            } else {
                ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Context menu is not properly initialized");
            }
        } else {
            ErrorManager.handleError(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, LOG_MESSAGE_NOT_INITIALIZED);
        }
    }
    //endregion


    //region Options Menu

    public static boolean onCreateOptionsMenu(Menu menu) {
        // The flag is set even when no socket view exists and false is returned, so
        // isOptionsMenuVisible reflects the request itself.
        isOptionsMenuVisible = true;

        SocketViewInterface currentSocketView = getCurrentSocketView();
        if (currentSocketView != null){
            return currentSocketView.onCreateOptionsMenu(menu);
        }
        else{
            return false;
        }
    }

    /**
     * Item selection goes to the socket view current at the moment of the click, which may differ
     * from the one that built the menu.
     */
    public static boolean onOptionsItemSelected(MenuItem item) {
        SocketViewInterface currentSocketView = getCurrentSocketView();
        if (currentSocketView != null){
            return currentSocketView.onOptionsItemSelected(item);
        }
        else{
            return false;
        }
    }

    public static void onOptionsMenuClosed(Menu menu) {
        // Cleared on every close, whatever menu the platform passes.
        isOptionsMenuVisible = false;
    }

    public static boolean isOptionsMenuVisible() {
        return isOptionsMenuVisible;
    }

    //endregion


    //region Layout Handling

    public static void changeVisibleLayout(int layoutRessourceId){
        // Inflates with the application context, so theme attributes resolve against the
        // application theme rather than the activity's. The new layout replaces the main
        // activity's content without touching mainView.
        LayoutInflater inflater = (LayoutInflater) ApplicationBase.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View inflatedLayout = inflater.inflate(layoutRessourceId, null);

        // Pre-sized to the stored display dimensions, just like the main layout in
        // finalizeInstance. If retrieveDisplayDimensions has not run yet, both specs are EXACTLY
        // 0.
        inflatedLayout.measure(
                View.MeasureSpec.makeMeasureSpec(getDisplayWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getDisplayHeight(), View.MeasureSpec.EXACTLY));
        inflatedLayout.layout(0, 0, getDisplayWidth(), getDisplayHeight());

        TextSizeManager.calculateIfNecessary();

        // This does not set isMainLayoutActive, so openView behaves as before the switch.
        GlobalClassAccess.getMainActivity().setContentView(inflatedLayout);
    }

    //endregion


    //region Display

    public static void retrieveDisplayDimensions(Activity activity) {
        // determine display dimensions
        Rect initialDisplayRect = new Rect();
        // getWindowVisibleDisplayFrame gives the area not covered by system decorations. For
        // example, a 1080 by 1920 screen with a 126-pixel status bar and no other bars would store
        // 1080 by 1794.
        Window window = activity.getWindow();

        try {
            window.getDecorView().getWindowVisibleDisplayFrame(initialDisplayRect);

            UserInterface.setDisplayDimensions(initialDisplayRect.width(), initialDisplayRect.height());
        }
        catch (Resources.NotFoundException e){
            ManagedLog.w(LOG_TAG, "Unknown error, Failed to window.getDecorView()");
        }
    }

    public static void setDisplayDimensions(int width, int height){
        // These static values are shared by every layout measured in this class and by any caller
        // that reads them.
        displayWidth = width;
        displayHeight = height;
    }

    public static int getDisplayWidth() {
        return displayWidth;
    }

    public static int getDisplayHeight() {
        return displayHeight;
    }

    //endregion


    //region Getters for Sub-Views and Compatibility Getters

    public static TabFragmentManager getTabFragmentManager(){
        // Available as soon as initialize has run, even before finalize has set up the fragments.
        TabFragmentManager result = null;
        if (instance != null){
            result = instance.tabFragmentManager;
        }
        else{
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_ACTIVITY_NOT_RUNNING);
        }

        return result;
    }

    /**
     * Null until finalize has inflated the main layout and again after dispose; activateMainLayout
     * relies on this.
     */
    public static RootView getRootView(){

        RootView result = null;

        if (instance != null){
            result = instance.mainView;

        }
        else{
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_ACTIVITY_NOT_RUNNING);
        }

        return result;
    }

    /**
     * Without an instance a DialViewMock is returned, so callers such as openDialpadWithNumber's
     * callback can call methods on the result without a null check.
     */
    public static FragmentDial.DialViewInterface getDialView() {

        FragmentDial.DialViewInterface result = null;
        if (instance != null){
            result = instance.tabFragmentManager.getFragmentDial().getDialView();
        }
        else{
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_ACTIVITY_NOT_RUNNING);
            result = new FragmentDial.DialViewMock();
        }

        return result;
    }

    /**
     * Falls back to a ContactsViewMock when there is no instance, in the same way as getDialView.
     */
    public static FragmentContacts.ContactsViewInterface getContactsView(){

        FragmentContacts.ContactsViewInterface result = null;
        if (instance != null){
            result = instance.tabFragmentManager.getFragmentContacts().getContactsView();
        }
        else{
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_ACTIVITY_NOT_RUNNING);
            result = new FragmentContacts.ContactsViewMock();
        }

        return result;
    }

    /**
     * Returns null both without an instance and when the profile disables call history. No mock is
     * offered, so callers must null-check.
     */
    public static CallHistoryView getCallHistoryView() {

        CallHistoryView result = null;
        if (instance != null){
            if (AGEphoneProfile.useCallHistory()) {
                result = instance.tabFragmentManager.getFragmentHistory().getCallHistoryView();
            }
            else{
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "History view is not accessible");
            }
        }
        else{
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_ACTIVITY_NOT_RUNNING);
        }

        return result;
    }

    /**
     * Falls back to a SettingsViewMock when there is no instance.
     */
    public static FragmentSettings.SettingsViewInterface getSettingsView() {

        FragmentSettings.SettingsViewInterface result = null;
        if (instance != null){
            result = instance.tabFragmentManager.getFragmentSettings().getSettingsView();
        }
        else{
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_ACTIVITY_NOT_RUNNING);
            result = new FragmentSettings.SettingsViewMock();
        }

        return result;
    }

    /**
     * Can be null even with an instance, if the layout had no animator view when finalize ran.
     */
    public static TopAnimatorView getTopAnimator(){

        TopAnimatorView result = null;

        if (instance != null){
            result = instance.topAnimatorView;
        }
        else{
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_ACTIVITY_NOT_RUNNING);
        }

        return result;
    }

    public static ScreenlockView getScreenlockView(){

        ScreenlockView result = null;

        if (instance != null){
            result = instance.screenlockView;

        }
        else{
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_ACTIVITY_NOT_RUNNING);
        }

        return result;
    }

    /**
     * Maps a tab type to the index the tab host uses, and returns -1 with an error when no tab
     * host exists.
     */
    public static int getTabId(CustomTabHost.TabType tabType){
        int tabId = -1;

        CustomTabHost tabHost = getTabHost();
        if(tabHost != null) {
            tabId = tabHost.getTabId(tabType);
        }
        else{
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_NOT_INITIALIZED);
        }

        return tabId;
    }

    /**
     * This is the silent variant used by the other tab helpers, which add their own error
     * handling.
     */
    public static CustomTabHost getTabHost(){
        return (instance!=null) ? instance.tabHost : null;
    }

    /**
     * Resolves a theme attribute, following references, to the resource it finally points to. It
     * returns -1 when there is no instance or activity. When the attribute is missing, or resolves
     * to a plain value such as an inline colour, typedValue.resourceId stays 0, which equals
     * INVALID_RESOURCE_ID.
     */
    public static int getResourceIdInCurrentTheme(int attrId){

        int result = -1;

        if (instance != null){
            if (instance.activity != null) {
                TypedValue typedValue = new TypedValue();
                Resources.Theme theme = instance.activity.getTheme();
                if (!theme.resolveAttribute(attrId, typedValue, true)) {
                    ManagedLog.w(LOG_TAG, "getResourceIdInCurrentTheme() Attribute not found (attrId:" + attrId + ")");
                }
                result = typedValue.resourceId;
            }
            else{
                ErrorManager.handleError(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, LOG_MESSAGE_NOT_INITIALIZED);
            }
        }
        else{
            ErrorManager.handleError(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, LOG_MESSAGE_NOT_INITIALIZED);
        }

        return result;
    }

    /**
     * Unlike isLayoutLoadingCompleted, this logs an error when called with no instance.
     */
    public static boolean hasInitializationFinished() {
        boolean result = false;

        if (instance != null){
            result = instance.isInitialized;
        }
        else{
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_ACTIVITY_NOT_RUNNING);
        }

        return result;
    }

    //endregion


    //region InitializationElement

    @Override
    public InitializationManager.InitializationElementType getInitializationElementType() {
        // This element type is the one announced by initialize; the components have their own
        // USER_INTERFACE_COMPONENTS element.
        return InitializationManager.InitializationElementType.USER_INTERFACE;
    }

    @Override
    public InitializationManager.InitializationElementType[] getInitializationDependencies() {
        return new InitializationManager.InitializationElementType[]{
                InitializationManager.InitializationElementType.ERROR_MANAGER
        };
    }

    @Override
    public InitializationManager.InitializationElementType[] getWorkingDependencies() {
        return new InitializationManager.InitializationElementType[]{
                InitializationManager.InitializationElementType.ERROR_MANAGER
        };
    }

    @Override
    public boolean isInitialized() {
        // This checks the static field rather than this object, so a replaced instance still
        // reports true while any instance exists.
        return instance!=null;
    }

    @Override
    public void rollbackInitialization() {
        // Rollback goes through the full static dispose, so the helpers and the components element
        // are torn down too.
        if (instance!=null){
            dispose();
        }
    }


    /**
     * Puts the pre-built root view on screen, and does so only once. A second call is reported and
     * ignored, and a call before finalize is reported because the root view is still null.
     */
    public static void activateMainLayout(){

        UserInterface userInterface = instance;

        if (userInterface == null){
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_NOT_INITIALIZED);
            return;
        }

        if (userInterface.isMainLayoutActive){
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Main layout already got activated");
            return;
        }


        RootView rootView = UserInterface.getRootView();

        if (rootView == null){
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_MESSAGE_NOT_INITIALIZED);
            return;
        }

        // The same RootView that finalize measured is attached here, so no second inflation
        // happens.
        GlobalClassAccess.getMainActivity().setContentView(rootView);

        // The flag is set only after setContentView succeeds. openView starts switching tabs from
        // then on.
        userInterface.isMainLayoutActive = true;
    }


    //endregion


    //region Cleanup

    public static void cleanUpUnusedDrawable(Drawable drawable) {
        // Detaching the callback stops the drawable from invalidating or scheduling on a view it
        // no longer belongs to; a null drawable is ignored.
        if (drawable != null) {
            drawable.setCallback(null);
        }
    }

    //endregion


    //region Logging and Debugging

    public static String getFirstAvailableIdResourceNameOfView(View view){
       // With depth 0, this gives the view's own ID name in parentheses, or, if the view has no
       // ID, the name of the nearest ancestor that has one, without parentheses.
       return getIdResourceNameOfViewOrParents(view, 0);
    }

    /**
     * Returns a readable ID name for logs. The result is "unknown" if the chosen ID is 0 and
     * "invalid" for IDs with no entry name, such as generated IDs. Parentheses mark an ID from
     * within the allowed depth: either the view's own ID or, if the walk ran out of ancestors
     * first, the topmost view ancestor's ID.
     */
    public static String getIdResourceNameOfViewOrParents(View view, int maximumHierarchyIndexFromRoot) {

        String result;

        Resources resources = ApplicationBase.getContext().getResources();

        int id = view.getId();
        int hierarchyIndex=0;
        // The walk starts only when climbing is allowed or the view has no ID. Each ancestor
        // overwrites id, including with 0, and only non-zero IDs advance the counter. Example with
        // depth 1: view 5, parent 8, grandparent 9 gives counter 1 at the parent and 2 at the
        // grandparent, so the loop breaks there and returns the name for ID 9 without parentheses.
        if (maximumHierarchyIndexFromRoot>0 || id==0) {
            ViewParent viewParent = view.getParent();
            while (viewParent != null) {
                if (viewParent instanceof View) {
                    id = ((View) viewParent).getId();
                    if (id != 0) {
                        if (++hierarchyIndex > maximumHierarchyIndexFromRoot){
                            break;
                        }
                    }
                }
                viewParent = viewParent.getParent();
            }
        }

        if (id!=0){

            // The counter stops above the limit only when the loop broke early, so parentheses
            // mark a name that was not reached by exceeding the depth.
            result = (hierarchyIndex<=maximumHierarchyIndexFromRoot) ? "(" : "";

            try {
                result += resources.getResourceEntryName(id);
            } catch (Resources.NotFoundException e) {
                result += "invalid";
            }

            if (hierarchyIndex<=maximumHierarchyIndexFromRoot) {
                result += ")";
            }
        }
        else{
            result = "unknown";
        }

        return result;
    }

    /**
     * Lists the non-zero ID names of the view and then each ancestor going outwards, separated by
     * commas, for example "button, row, list". IDs with no entry name appear as "(invalid)", and a
     * tree with no IDs yields an empty string.
     */
    public static String getIdResourceNameHierarchyWhereAvailable(View view) {

        String result = "";

        Resources resources = ApplicationBase.getContext().getResources();

        int id = view.getId();
        if (id!=0) {

            try {
                result += resources.getResourceEntryName(id);
            } catch (Resources.NotFoundException e) {
                result += "(invalid)";
            }
        }

        ViewParent viewParent = view.getParent();
        while (viewParent != null) {
            if (viewParent instanceof View) {
                id = ((View) viewParent).getId();
                if (id!=0) {

                    // The separator is added only after something has been written, so a view
                    // without its own ID does not start the list with a comma.
                    if (result.length() > 0){
                        result += ", ";
                    }

                    try{
                        result += resources.getResourceEntryName(id);
                    }
                    catch (Resources.NotFoundException e){
                        result += "(invalid)";
                    }
                }
            }
            viewParent = viewParent.getParent();
        }



        return result;
    }

    /**
     * Logs the tree with one leading dot per depth, starting at "." for the root, and stops below
     * depth 10.
     */
    public static void printViewTree(Context context, View viewTree) {
        ManagedLog.debugPrint(LOG_TAG, "printing view tree:");
        printViewTree(context.getResources(), viewTree, ".", 0, 10);
    }


    /**
     * Recursive worker. Levels 0 to maximumLevel are printed in full, so with 10 that is 11
     * levels; a view at level 11 is printed as "(...)" and its children are skipped. Null children
     * appear as "(null)" at their own depth.
     */
    private static void printViewTree(Resources resources, View viewTree, String additionalPrefix, int level, int maximumLevel) {

        if (viewTree == null) {
            ManagedLog.debugPrint(LOG_TAG, additionalPrefix + "(null)");
            return;
        }

        if (level > maximumLevel) {
            ManagedLog.debugPrint(LOG_TAG, additionalPrefix + "(...)");
            return;
        }

        String viewString = null;
        int id = viewTree.getId();
        // Only View.NO_ID is treated as having no ID. Any other value, including IDs with no
        // resource name, is attempted, and on NotFoundException the numeric ID is printed instead.
        if (id != View.NO_ID) {
            try {
                String name = resources.getResourceEntryName(id);
                viewString = String.format("%s (%s)", name, viewTree.toString());
            } catch (Resources.NotFoundException e) {
                viewString = String.format("%s (%d)",viewTree.toString(), id);
            }
        }
        else{
            viewString = viewTree.toString();
        }

        ManagedLog.debugPrint(LOG_TAG, additionalPrefix + viewString);
        if (viewTree instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) viewTree;

            String nextAdditionalPrefix = additionalPrefix + ".";
            int nextLevel = level + 1;

            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View subView = viewGroup.getChildAt(i);
                printViewTree(resources, subView, nextAdditionalPrefix, nextLevel, maximumLevel);
            }
        }
    }

    /**
     * Only the mode bits are examined; the size part of the spec is ignored. Any mode outside the
     * three known values prints UNKNOWN.
     */
    public static String measureSpecModeToString(int measureSpec) {
        String result;
        switch (View.MeasureSpec.getMode(measureSpec)) {
            case View.MeasureSpec.AT_MOST:
                result = "AT_MOST";
                break;
            case View.MeasureSpec.EXACTLY:
                result = "EXACTLY";
                break;
            case View.MeasureSpec.UNSPECIFIED:
                result = "UNSPECIFIED";
                break;
            default:
                result = "UNKNOWN";
                break;
        }
        return result;
    }

    /**
     * Check user setting and update orientation of the current Activity accordingly.
     *
     * @return true if the Activity will be restarted after activity's setRequestedOrientation,
     *          false if not.
     */
    public static boolean checkAndUpdateDisplayOrientationAccordingToUserSetting() {
        // The main activity is looked up through GlobalClassAccess, so this overload always acts
        // on the main activity even when another activity is in front.
        AGEphone mainWindowImpl = GlobalClassAccess.getMainActivity().getActivity();

        if (mainWindowImpl != null) {
            return checkAndUpdateDisplayOrientationAccordingToUserSetting(mainWindowImpl);
        } else {
            ManagedLog.w(LOG_TAG, "Main activity is not running, cannot adjust display orientation");
            return false;
        }
    }

    /**
     * Check user setting and update orientation of the given Activity accordingly.
     *
     * @return true if the Activity will be restarted after activity's setRequestedOrientation,
     *          false if not.
     */
    public static boolean checkAndUpdateDisplayOrientationAccordingToUserSetting(Activity activity) {
        // Nothing is requested unless the profile enables both landscape and dynamic orientation;
        // otherwise the method returns false without reading any setting.
        boolean activityWillRestart = false;

        if (AGEphoneProfile.enableLandscapeOrientation() && AGEphoneProfile.enableDynamicallyDisplayOrientation()) {

            try {
                int currentActivityOrientation = activity.getRequestedOrientation();
                int currentResourceOrientation = activity.getResources().getConfiguration().orientation;
                ManagedLog.d(LOG_TAG, "[ORIENTATION] Current activity orientation: %s, Current resource orientation: %s", activityOrientationToString(currentActivityOrientation), resourceOrientationToString(currentResourceOrientation));
                SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
                if (settingsAccessor == null) {
                    // A missing settings accessor is reported as a known issue. The method returns
                    // false before any orientation change is requested.
                    ErrorManager.handleKnownError(ErrorManager.KnownIssueType.APPLICATION_BASE_SESSION_USAGE_NOT_THREADSAFE, ErrorManager.ErrorEventType.BUG, LOG_TAG, "No settings accessor");
                    return false;
                }

                // PORTRAIT and LANDSCAPE map to fixed orientations; every other setting value,
                // whatever safeValueOf returns for it, falls through to SCREEN_ORIENTATION_USER.
                SipGeneralSettings.DisplayOrientation displayOrientationSetting = SipGeneralSettings.DisplayOrientation.safeValueOf(settingsAccessor.readGlobalStringValue(SettingPaths.GlobalSettingPath.GENERAL_DISPLAY_ORIENTATION));
                ManagedLog.d(LOG_TAG, "[ORIENTATION] Device orientation setting: %s", displayOrientationSetting);
                int wantedActivityOrientation;
                switch (displayOrientationSetting) {
                    case PORTRAIT:
                        wantedActivityOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                    case LANDSCAPE:
                        wantedActivityOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    default:
                        wantedActivityOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
                        break;
                }

                // The request is made only when it differs from the activity's current one, so
                // repeated calls with an unchanged setting never trigger a restart and return
                // false.
                if (wantedActivityOrientation != currentActivityOrientation) {
                    ManagedLog.d(LOG_TAG, "[ORIENTATION] Requesting activity orientation: %s...", activityOrientationToString(wantedActivityOrientation));
                    activity.setRequestedOrientation(wantedActivityOrientation);

                    // There are two cases where activity is *not* restarted:
                    switch (currentActivityOrientation) {
                        case ActivityInfo.SCREEN_ORIENTATION_USER:
                            // (1) If the activity's current orientation is the same as the current
                            // actual resource orientation. Unfortunately, Android does not provide
                            // a direct way to check the current activity's 'actual' orientation.
                            // As mapping between an activity's requested orientation and the current
                            // resource configuration orientation is not very well defined, we need to
                            // somehow check whether wanted orientation does *not* match the current
                            // resource configuration orientation. If it does not, the activity
                            // will be restarted.
                            if ((wantedActivityOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || currentResourceOrientation != Configuration.ORIENTATION_PORTRAIT)
                                    && (wantedActivityOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || currentResourceOrientation != Configuration.ORIENTATION_LANDSCAPE)) {
                                // This is case (1) inverted. Starting from USER, no restart is
                                // predicted only when the wanted fixed orientation already matches
                                // the resource orientation. Example: held in portrait with setting
                                // LANDSCAPE, the first bracket is true (wanted is not PORTRAIT)
                                // and so is the second (resource is not LANDSCAPE), giving true.
                                // With setting PORTRAIT while in portrait, the first bracket is
                                // false, giving false.
                                activityWillRestart = true;
                            }
                            break;
                        default:
                            // This is case (2): moving from a fixed orientation to USER is
                            // predicted not to restart, and any change to another fixed value is
                            // predicted to restart. Example: PORTRAIT to LANDSCAPE gives true,
                            // PORTRAIT to USER gives false.
                            activityWillRestart = (wantedActivityOrientation != ActivityInfo.SCREEN_ORIENTATION_USER);
                            break;
                    }
                } else {
                    ManagedLog.d(LOG_TAG, "[ORIENTATION] NOT requesting activity orientation.");
                }

                ManagedLog.d(LOG_TAG, "[ORIENTATION] activityWillRestart = %b", activityWillRestart);
            } catch (Exceptions.SettingBaseException e) {
                // A settings read failure is reported as a known issue and the method returns
                // false; no orientation change was requested in that case.
                ErrorManager.handleKnownError(ErrorManager.KnownIssueType.DISPLAY_ORIENTATION_SETTINGS_BASE_EXCEPTION, ErrorManager.ErrorEventType.BUG, LOG_TAG, "Error reading settings");
            }
        }

        return activityWillRestart;
    }

    /**
     * Used only for the orientation log lines. Values outside the three listed constants are
     * printed as their decimal number.
     */
    public static String resourceOrientationToString(int resourceOrientation) {
        String result;

        switch (resourceOrientation) {
            case Configuration.ORIENTATION_UNDEFINED:
                result = "ORIENTATION_UNDEFINED";
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                result = "ORIENTATION_PORTRAIT";
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                result = "ORIENTATION_LANDSCAPE";
                break;
            default:
                result = Integer.toString(resourceOrientation);
                break;
        }

        return result;
    }

    /**
     * Covers the ActivityInfo constants listed here; any other value, such as a newer constant,
     * falls back to its decimal number.
     */
    public static String activityOrientationToString(int activityOrientation) {
        String result;

        switch (activityOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
                result = "SCREEN_ORIENTATION_UNSPECIFIED";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                result = "SCREEN_ORIENTATION_LANDSCAPE";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                result = "SCREEN_ORIENTATION_PORTRAIT";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_USER:
                result = "SCREEN_ORIENTATION_USER";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_BEHIND:
                result = "SCREEN_ORIENTATION_BEHIND";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                result = "SCREEN_ORIENTATION_SENSOR";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_NOSENSOR:
                result = "SCREEN_ORIENTATION_NOSENSOR";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                result = "SCREEN_ORIENTATION_SENSOR_LANDSCAPE";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                result = "SCREEN_ORIENTATION_SENSOR_PORTRAIT";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                result = "SCREEN_ORIENTATION_REVERSE_LANDSCAPE";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                result = "SCREEN_ORIENTATION_REVERSE_PORTRAIT";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
                result = "SCREEN_ORIENTATION_FULL_SENSOR";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                result = "SCREEN_ORIENTATION_USER_LANDSCAPE";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                result = "SCREEN_ORIENTATION_USER_PORTRAIT";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_FULL_USER:
                result = "SCREEN_ORIENTATION_FULL_USER";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LOCKED:
                result = "SCREEN_ORIENTATION_LOCKED";
                break;
            default:
                result = Integer.toString(activityOrientation);
                break;
        }

        return result;
    }

    public static void closeSoftKeyboard(Activity activity) {
        // If no view has focus, there is no window token to pass, and the keyboard is left as it
        // is.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard open if it was shown with SHOW_FORCED, so this may
            // not close a forcibly shown keyboard.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Applies the state depth-first to the view and all of its descendants. Passing a null enabled
     * value throws NullPointerException when it is unboxed for setEnabled.
     */
    public static void setViewHierarchyEnabledState(View child, Boolean enabled) {
        child.setEnabled(enabled);
        if (child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) child;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewHierarchyEnabledState(group.getChildAt(i), enabled);
            }
        }
    }

    //endregion

}
