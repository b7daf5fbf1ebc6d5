/*
 * Keeps the task detail screen in step with a TaskDetailViewModel through three observed slots:
 * the model itself in slot 2, and its title and description ObservableFields in slots 0 and 1.
 * Change callbacks set bits in mDirtyFlags and request a rebind. executeBindings snapshots the
 * bits, reads only the model values whose bits are set, and then writes the refresh state, the
 * visibility of the two content panes, the CheckBox and both texts. The CheckBox writes its
 * checked state back through setCompleted. A pull to refresh is forwarded to the model's onRefresh
 * by a reused OnRefreshListenerImpl.
 */
package com.example.android.architecture.blueprints.todoapp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.example.android.architecture.blueprints.todoapp.BR;
import com.example.android.architecture.blueprints.todoapp.taskdetail.TaskDetailViewModel;

public class TaskdetailFragBindingImpl extends TaskdetailFragBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    @NonNull
    private final android.widget.RelativeLayout mboundView2;
    // listeners
    private OnRefreshListenerImpl mViewmodelOnRefreshAndroidxSwiperefreshlayoutWidgetSwipeRefreshLayoutOnRefreshListener;
    // Inverse Binding Event Handlers
    private InverseBindingListener taskDetailCompleteandroidCheckedAttrChanged = new InverseBindingListener() {
        // Runs when the CheckBox changes; it stores the new state via setCompleted and does
        // nothing while no model is bound.
        @Override
        public void onChange() {
            // Inverse of viewmodel.completed
            //         is viewmodel.setCompleted((boolean) callbackArg_0)
            boolean callbackArg_0 = taskDetailComplete.isChecked();
            TaskDetailViewModel viewmodel = mViewmodel;
            // viewmodel != null
            boolean viewmodelJavaLangObjectNull = false;



            viewmodelJavaLangObjectNull = (viewmodel) != (null);
            if (viewmodelJavaLangObjectNull) {




                viewmodel.setCompleted(((boolean) (callbackArg_0)));
            }
        }
    };

    public TaskdetailFragBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six bound views: the refresh layout at index 0, the two content panes at 1 and 2, the
        // CheckBox at 3, the title at 4 and the description at 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private TaskdetailFragBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three observed slots: the title field (0), the description field (1) and the model (2).
        super(bindingComponent, root, 3
            , (com.example.android.architecture.blueprints.todoapp.ScrollChildSwipeRefreshLayout) bindings[0]
            , (android.widget.CheckBox) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.RelativeLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.refreshLayout.setTag(null);
        this.taskDetailComplete.setTag(null);
        this.taskDetailDescription.setTag(null);
        this.taskDetailTitle.setTag(null);
        setRootTag(root);
        // The full-refresh bit set here makes the first pass write every view and attach the
        // CheckBox listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is part of every mask in executeBindings, so on its own it refreshes
                // everything.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewmodel == variableId) {
            setViewmodel((com.example.android.architecture.blueprints.todoapp.taskdetail.TaskDetailViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable com.example.android.architecture.blueprints.todoapp.taskdetail.TaskDetailViewModel Viewmodel) {
        // Slot 2 holds the model; re-registering drops the listener on any previous model.
        updateRegistration(2, Viewmodel);
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // 0x4 is in every model-dependent mask, so a new model rereads all values and
            // re-registers the title and description fields.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewmodel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slots 0 and 1 are the title and description fields, registered inside
                // executeBindings rather than in setViewmodel.
                return onChangeViewmodelTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewmodelDescription((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewmodel((com.example.android.architecture.blueprints.todoapp.taskdetail.TaskDetailViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelTitle(androidx.databinding.ObservableField<java.lang.String> ViewmodelTitle, int fieldId) {
        // An ObservableField reports its own changes as BR._all, so that is the only id handled;
        // 0x1 reruns only the title block.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelDescription(androidx.databinding.ObservableField<java.lang.String> ViewmodelDescription, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodel(com.example.android.architecture.blueprints.todoapp.taskdetail.TaskDetailViewModel Viewmodel, int fieldId) {
        // Each recognised property sets its own bit, and any other id returns false and schedules
        // nothing. Example: dataLoading sets 0x8, which of the masks used matches only 0x4c, so
        // only setRefreshing runs.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        if (fieldId == BR.dataLoading) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.dataAvailable) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.completed) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The snapshot and clear happen under the lock so that changes made during binding
            // mark the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewmodelTitleGet = null;
        boolean viewmodelIsDataAvailable = false;
        boolean viewmodelIsDataLoading = false;
        java.lang.String viewmodelDescriptionGet = null;
        int viewmodelDataAvailableViewGONEViewVISIBLE = 0;
        boolean viewmodelGetCompleted = false;
        androidx.databinding.ObservableField<java.lang.String> viewmodelTitle = null;
        androidx.databinding.ObservableField<java.lang.String> viewmodelDescription = null;
        int viewmodelDataAvailableViewVISIBLEViewGONE = 0;
        OnRefreshListenerImpl viewmodelOnRefreshAndroidxSwiperefreshlayoutWidgetSwipeRefreshLayoutOnRefreshListener = null;
        com.example.android.architecture.blueprints.todoapp.taskdetail.TaskDetailViewModel viewmodel = mViewmodel;

        // 0x7f covers bits 0 to 6, every input bit; the higher bits are set only inside this
        // method.
        if ((dirtyFlags & 0x7fL) != 0) {


            // 0x54 is model, dataAvailable or full refresh.
            if ((dirtyFlags & 0x54L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.isDataAvailable()
                        viewmodelIsDataAvailable = viewmodel.isDataAvailable();
                    }
                if((dirtyFlags & 0x54L) != 0) {
                    // Bits 0x80 to 0x400 only note which branch was chosen; they stay in the local
                    // copy.
                    if(viewmodelIsDataAvailable) {
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x200L;
                    }
                }


                    // read viewmodel.isDataAvailable() ? View.VISIBLE : View.GONE
                    viewmodelDataAvailableViewGONEViewVISIBLE = ((viewmodelIsDataAvailable) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read viewmodel.isDataAvailable() ? View.GONE : View.VISIBLE
                    viewmodelDataAvailableViewVISIBLEViewGONE = ((viewmodelIsDataAvailable) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }


            // 0x44 is model or full refresh; with no model the local stays null and the refresh
            // listener is cleared.
            if ((dirtyFlags & 0x44L) != 0) {

                // The listener object is created once and reused, and setValue points it at the
                // current model.
                if (viewmodel != null) {
                    // read viewmodel::onRefresh
                    viewmodelOnRefreshAndroidxSwiperefreshlayoutWidgetSwipeRefreshLayoutOnRefreshListener = (((mViewmodelOnRefreshAndroidxSwiperefreshlayoutWidgetSwipeRefreshLayoutOnRefreshListener == null) ? (mViewmodelOnRefreshAndroidxSwiperefreshlayoutWidgetSwipeRefreshLayoutOnRefreshListener = new OnRefreshListenerImpl()) : mViewmodelOnRefreshAndroidxSwiperefreshlayoutWidgetSwipeRefreshLayoutOnRefreshListener).setValue(viewmodel));
                }
            }
            // 0x45 adds the title field's own bit, so setting the title rereads only that text.
            if ((dirtyFlags & 0x45L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.title
                        viewmodelTitle = viewmodel.title;
                    }
                    // This runs even when no model is bound, and passing null drops any
                    // registration on an old title field; a different field object gets a fresh
                    // listener.
                    updateRegistration(0, viewmodelTitle);


                    if (viewmodelTitle != null) {
                        // read viewmodel.title.get()
                        viewmodelTitleGet = viewmodelTitle.get();
                    }
            }
            if ((dirtyFlags & 0x46L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.description
                        viewmodelDescription = viewmodel.description;
                    }
                    // Same handling as the title, for slot 1 and the description field.
                    updateRegistration(1, viewmodelDescription);


                    if (viewmodelDescription != null) {
                        // read viewmodel.description.get()
                        viewmodelDescriptionGet = viewmodelDescription.get();
                    }
            }
            // 0x4c is model, dataLoading or full refresh; with no model, refreshing is set to
            // false.
            if ((dirtyFlags & 0x4cL) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.dataLoading
                        viewmodelIsDataLoading = viewmodel.isDataLoading();
                    }
            }
            // 0x64 is model, completed or full refresh; with no model, the box is unchecked.
            if ((dirtyFlags & 0x64L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.completed
                        viewmodelGetCompleted = viewmodel.getCompleted();
                    }
            }
        }
        // The panes are shown one at a time. With data available, mboundView1 gets GONE and
        // mboundView2 gets VISIBLE; without data, and also when no model is bound, it is the
        // reverse.
        if ((dirtyFlags & 0x54L) != 0) {

            this.mboundView1.setVisibility(viewmodelDataAvailableViewVISIBLEViewGONE);
            this.mboundView2.setVisibility(viewmodelDataAvailableViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x44L) != 0) {

            this.refreshLayout.setOnRefreshListener(viewmodelOnRefreshAndroidxSwiperefreshlayoutWidgetSwipeRefreshLayoutOnRefreshListener);
        }
        if ((dirtyFlags & 0x4cL) != 0) {

            this.refreshLayout.setRefreshing(viewmodelIsDataLoading);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.taskDetailComplete, viewmodelGetCompleted);
        }
        // This happens only on a full refresh, because the inverse listener reads mViewmodel when
        // fired and needs no reattaching when the model changes.
        if ((dirtyFlags & 0x40L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.taskDetailComplete, (android.widget.CompoundButton.OnCheckedChangeListener)null, taskDetailCompleteandroidCheckedAttrChanged);
        }
        if ((dirtyFlags & 0x46L) != 0) {

            // A null description field or value leaves the text null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.taskDetailDescription, viewmodelDescriptionGet);
        }
        if ((dirtyFlags & 0x45L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.taskDetailTitle, viewmodelTitleGet);
        }
    }
    // Listener Stub Implementations
    public static class OnRefreshListenerImpl implements androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener{
        /**
         * The model that refresh events are forwarded to; in this class it is only ever set to a
         * non-null model.
         */
        private TaskDetailViewModel value;
        public OnRefreshListenerImpl setValue(TaskDetailViewModel value) {
            this.value = value;
            // Returning null for a null model lets the caller clear the refresh listener instead
            // of installing one with no target.
            return value == null ? null : this;
        }
        @Override
        public void onRefresh() {
            // Runs when the user pulls to refresh, forwarding to the model that setValue stored
            // before this listener was installed.
            this.value.onRefresh();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewmodel.title
        flag 1 (0x2L): viewmodel.description
        flag 2 (0x4L): viewmodel
        flag 3 (0x8L): viewmodel.dataLoading
        flag 4 (0x10L): viewmodel.dataAvailable
        flag 5 (0x20L): viewmodel.completed
        flag 6 (0x40L): null
        flag 7 (0x80L): viewmodel.dataAvailable ? View.GONE : View.VISIBLE
        flag 8 (0x100L): viewmodel.dataAvailable ? View.GONE : View.VISIBLE
        flag 9 (0x200L): viewmodel.dataAvailable ? View.VISIBLE : View.GONE
        flag 10 (0x400L): viewmodel.dataAvailable ? View.VISIBLE : View.GONE
    flag mapping end*/
}
