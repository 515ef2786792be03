/*
 * Abstract binding for the view_media_info layout, with two bindable variables: a row click
 * handler and call media dump data. The setters are abstract, and the protected fields are read
 * back by the plain getters. Every inflate overload ends in ViewDataBinding.inflateInternal with
 * the view_media_info layout id. bind ends in ViewDataBinding's bind with the same id. Overloads
 * without a component use DataBindingUtil.getDefaultComponent.
 */
package com.allaza.agephonelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.allaza.agephonelibrary.view.MediaInfoView;
import com.allaza.sipmanager.datatypes.CallMediaDumpData;

public abstract class ViewMediaInfoBinding extends ViewDataBinding {
  /**
   * _localFieldCount is passed unchanged to ViewDataBinding.
   */
  protected ViewMediaInfoBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Protected so a subclass setter can assign it; the getter only returns the field.
   */
  @Bindable
  protected MediaInfoView.RowClickHandler mRowClickHandler;

  @Bindable
  protected CallMediaDumpData mCallMediaDump;

  /**
   * Abstract; the concrete binding supplies how the handler is stored and applied to the views.
   */
  public abstract void setRowClickHandler(@Nullable MediaInfoView.RowClickHandler rowClickHandler);

  @Nullable
  public MediaInfoView.RowClickHandler getRowClickHandler() {
    return mRowClickHandler;
  }

  public abstract void setCallMediaDump(@Nullable CallMediaDumpData callMediaDump);

  @Nullable
  public CallMediaDumpData getCallMediaDump() {
    return mCallMediaDump;
  }

  @NonNull
  public static ViewMediaInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewMediaInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated layout is added to root.
    return ViewDataBinding.<ViewMediaInfoBinding>inflateInternal(inflater, com.allaza.agephonelibrary.R.layout.view_media_info, root, attachToRoot, component);
  }

  @NonNull
  public static ViewMediaInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewMediaInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent: root is null and attachToRoot is false, so the caller must add
    // the returned root view itself.
    return ViewDataBinding.<ViewMediaInfoBinding>inflateInternal(inflater, com.allaza.agephonelibrary.R.layout.view_media_info, null, false, component);
  }

  public static ViewMediaInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewMediaInfoBinding bind(@NonNull View view, @Nullable Object component) {
    // The mapper route for this layout requires the view's tag to be "layout/view_media_info_0",
    // otherwise DataBinderMapperImpl throws.
    return (ViewMediaInfoBinding)bind(component, view, com.allaza.agephonelibrary.R.layout.view_media_info);
  }
}
