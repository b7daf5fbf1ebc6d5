/*
 * Abstract binding for the tasks list layout. It exposes nine views as final fields: the filtering
 * label, the noTasks group with its icon and two text views, the swipe-refresh layout, the
 * container layouts and the task ListView. It holds two bindable variables, a TasksFragment and a
 * TasksViewModel, which a subclass sets through setView and setViewmodel; the getters only return
 * what was stored. Static inflate and bind methods create an instance for R.layout.tasks_frag,
 * using the default component when none is passed.
 */
package com.example.android.architecture.blueprints.todoapp.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.example.android.architecture.blueprints.todoapp.R;
import com.example.android.architecture.blueprints.todoapp.ScrollChildSwipeRefreshLayout;
import com.example.android.architecture.blueprints.todoapp.tasks.TasksFragment;
import com.example.android.architecture.blueprints.todoapp.tasks.TasksViewModel;

public abstract class TasksFragBinding extends ViewDataBinding {

    @NonNull
    public final TextView filteringLabel;
    @NonNull
    public final LinearLayout noTasks;
    @NonNull
    public final TextView noTasksAdd;
    @NonNull
    public final ImageView noTasksIcon;
    @NonNull
    public final TextView noTasksMain;
    @NonNull
    public final ScrollChildSwipeRefreshLayout refreshLayout;
    @NonNull
    public final RelativeLayout tasksContainer;
    @NonNull
    public final LinearLayout tasksLL;
    @NonNull
    public final ListView tasksList;

    /**
     * Stored by the subclass's setView; getView returns it as is, so it is null until set.
     */
    @Bindable
    protected TasksFragment mView;
    /**
     * Stored by the subclass's setViewmodel and returned by getViewmodel, null until set.
     */
    @Bindable
    protected TasksViewModel mViewmodel;

    protected TasksFragBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView filteringLabel
        , LinearLayout noTasks
        , TextView noTasksAdd
        , ImageView noTasksIcon
        , TextView noTasksMain
        , ScrollChildSwipeRefreshLayout refreshLayout
        , RelativeLayout tasksContainer
        , LinearLayout tasksLL
        , ListView tasksList
    ) {
        // _localFieldCount tells the base class how many observable slots the subclass will
        // register.
        super(_bindingComponent, _root, _localFieldCount);
        this.filteringLabel = filteringLabel;
        this.noTasks = noTasks;
        this.noTasksAdd = noTasksAdd;
        this.noTasksIcon = noTasksIcon;
        this.noTasksMain = noTasksMain;
        this.refreshLayout = refreshLayout;
        this.tasksContainer = tasksContainer;
        this.tasksLL = tasksLL;
        this.tasksList = tasksList;
    }
    /**
     * Both variables must be set through these abstract setters, because the fields are protected
     * and the getters do no lookup of their own.
     */
    public abstract void setView(@Nullable TasksFragment view);
    @Nullable
    public TasksFragment getView() {
        return mView;
    }
    public abstract void setViewmodel(@Nullable TasksViewModel viewmodel);
    @Nullable
    public TasksViewModel getViewmodel() {
        return mViewmodel;
    }
    @NonNull
    public static TasksFragBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Supplies the default component; root and attachToRoot are handed on unchanged.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static TasksFragBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // Inflates tasks_frag and returns the binding the library creates for it.
        return (TasksFragBinding)ViewDataBinding.inflateInternal(inflater, R.layout.tasks_frag, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static TasksFragBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static TasksFragBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object bindingComponent) {
        // With a null parent and no attach, the caller must add getRoot() to a container itself.
        return (TasksFragBinding)ViewDataBinding.inflateInternal(inflater, R.layout.tasks_frag, null, false, bindingComponent);
    }
    @NonNull
    public static TasksFragBinding bind(@NonNull View view) {
        // Uses the default component; the view must be the root of an inflated tasks_frag layout.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static TasksFragBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Looks up or creates the binding for the view, checked against the tasks_frag layout id.
        return (TasksFragBinding)bind(bindingComponent, view, R.layout.tasks_frag);
    }
}
