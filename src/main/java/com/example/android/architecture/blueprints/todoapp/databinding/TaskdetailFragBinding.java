/*
 * Abstract binding for the task detail layout. It exposes the swipe-refresh container, the
 * completion CheckBox, and the description and title views as final fields, and keeps the bindable
 * TaskDetailViewModel, which only a subclass sets through setViewmodel. Static inflate and bind
 * methods produce an instance for R.layout.taskdetail_frag. The overloads without a component pass
 * DataBindingUtil's default component.
 */
package com.example.android.architecture.blueprints.todoapp.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.example.android.architecture.blueprints.todoapp.R;
import com.example.android.architecture.blueprints.todoapp.ScrollChildSwipeRefreshLayout;
import com.example.android.architecture.blueprints.todoapp.taskdetail.TaskDetailViewModel;

public abstract class TaskdetailFragBinding extends ViewDataBinding {

    @NonNull
    public final ScrollChildSwipeRefreshLayout refreshLayout;
    @NonNull
    public final android.widget.CheckBox taskDetailComplete;
    @NonNull
    public final TextView taskDetailDescription;
    @NonNull
    public final TextView taskDetailTitle;

    /**
     * Written by the subclass's setViewmodel and returned unchanged by getViewmodel; it is null
     * until a model is set.
     */
    @Bindable
    protected TaskDetailViewModel mViewmodel;

    protected TaskdetailFragBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ScrollChildSwipeRefreshLayout refreshLayout
        , android.widget.CheckBox taskDetailComplete
        , TextView taskDetailDescription
        , TextView taskDetailTitle
    ) {
        // _localFieldCount tells the base class how many observable slots the subclass will
        // register.
        super(_bindingComponent, _root, _localFieldCount);
        this.refreshLayout = refreshLayout;
        this.taskDetailComplete = taskDetailComplete;
        this.taskDetailDescription = taskDetailDescription;
        this.taskDetailTitle = taskDetailTitle;
    }
    /**
     * The implementation also registers the model for change tracking and requests a rebind, so
     * callers need no separate refresh.
     */
    public abstract void setViewmodel(@Nullable TaskDetailViewModel viewmodel);
    @Nullable
    public TaskDetailViewModel getViewmodel() {
        return mViewmodel;
    }
    @NonNull
    public static TaskdetailFragBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static TaskdetailFragBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // Inflates taskdetail_frag and returns the binding the library creates for it; root and
        // attachToRoot are handed on unchanged.
        return (TaskdetailFragBinding)ViewDataBinding.inflateInternal(inflater, R.layout.taskdetail_frag, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static TaskdetailFragBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static TaskdetailFragBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object bindingComponent) {
        // With a null parent and attachToRoot false, the view is returned unattached, so the
        // caller must add getRoot() to a container itself.
        return (TaskdetailFragBinding)ViewDataBinding.inflateInternal(inflater, R.layout.taskdetail_frag, null, false, bindingComponent);
    }
    @NonNull
    public static TaskdetailFragBinding bind(@NonNull View view) {
        // Uses the default component; the view must be the root of an inflated taskdetail_frag
        // layout.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static TaskdetailFragBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (TaskdetailFragBinding)bind(bindingComponent, view, R.layout.taskdetail_frag);
    }
}
