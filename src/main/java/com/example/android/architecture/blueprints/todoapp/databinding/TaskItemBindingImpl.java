/*
 * Binds one task row to a TaskItemViewModel, keeping the row layout, its completion CheckBox and
 * its title TextView in step with the model through dirty bits. setViewmodel and property-change
 * callbacks from the observed model set bits in mDirtyFlags and request a rebind. executeBindings
 * then takes and clears those bits under the object lock and writes only the affected values to
 * the views. In the other direction, toggling the CheckBox writes back through setCompleted, and a
 * row click calls taskClicked. Both read mViewmodel at event time and do nothing while it is null.
 */
package com.example.android.architecture.blueprints.todoapp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.example.android.architecture.blueprints.todoapp.BR;
import com.example.android.architecture.blueprints.todoapp.R;
import com.example.android.architecture.blueprints.todoapp.tasks.TaskItemViewModel;

public class TaskItemBindingImpl extends TaskItemBinding implements com.example.android.architecture.blueprints.todoapp.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Both are null because the layout has no included bindings and no views mapped only by
        // id.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    // Inverse Binding Event Handlers
    private InverseBindingListener completeandroidCheckedAttrChanged = new InverseBindingListener() {
        // Inverse binding for the CheckBox: it reads the new checked state and stores it in the
        // model, so the model stays the source the next rebind reads from.
        @Override
        public void onChange() {
            // Inverse of viewmodel.completed
            //         is viewmodel.setCompleted((boolean) callbackArg_0)
            boolean callbackArg_0 = complete.isChecked();
            TaskItemViewModel viewmodel = mViewmodel;
            // viewmodel != null
            boolean viewmodelJavaLangObjectNull = false;



            viewmodelJavaLangObjectNull = (viewmodel) != (null);
            // Skipped while no model is bound, so a toggle before setViewmodel changes only the
            // view.
            if (viewmodelJavaLangObjectNull) {




                viewmodel.setCompleted(((boolean) (callbackArg_0)));
            }
        }
    };

    public TaskItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the number of bound views: the root LinearLayout at index 0, the CheckBox at 1 and
        // the title at 2, matching the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private TaskItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the count of observed local slots; the only slot registered is slot 0, the view
        // model, in setViewmodel.
        super(bindingComponent, root, 1
            , (android.widget.CheckBox) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // The binding tags are only needed by mapBindings; clearing them returns these views' tags
        // to null, and setRootTag then ties the root to this binding.
        this.complete.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.example.android.architecture.blueprints.todoapp.generated.callback.OnClickListener(this, 1);
        // Starting with the full-refresh bit makes the first executeBindings write every view and
        // install the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, because 0x8 alone already selects every block
                // in executeBindings: each mask used there (0xd, 0xb, 0x8) contains it.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the full-refresh bit, means the views are out of date.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids other than viewmodel return false so the caller knows this layout has no such
        // variable.
        if (BR.viewmodel == variableId) {
            setViewmodel((com.example.android.architecture.blueprints.todoapp.tasks.TaskItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewmodel(@Nullable com.example.android.architecture.blueprints.todoapp.tasks.TaskItemViewModel Viewmodel) {
        // Registers the model as observed slot 0, replacing any listener on a previous model, so
        // its property changes reach onFieldChange.
        updateRegistration(0, Viewmodel);
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // 0x1 marks the whole model as changed; both the title block and the completion block
            // test for it.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewmodel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodel((com.example.android.architecture.blueprints.todoapp.tasks.TaskItemViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodel(com.example.android.architecture.blueprints.todoapp.tasks.TaskItemViewModel Viewmodel, int fieldId) {
        // BR._all means any property may have changed, so it is treated like a new model.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // Returning true tells the base class a rebind is needed, while an unrelated property
        // returns false and causes none. Example: a completed change sets 0x2, which matches mask
        // 0xb but not 0xd, so only the CheckBox and background are rewritten.
        if (fieldId == BR.completed) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.titleForList) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the bits in one locked step means a change that arrives during
            // binding sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewmodelCompleted = false;
        java.lang.String viewmodelTitleForList = null;
        com.example.android.architecture.blueprints.todoapp.tasks.TaskItemViewModel viewmodel = mViewmodel;
        android.graphics.drawable.Drawable viewmodelCompletedBooleanBgTouchFeedbackViewmodelCompletedMboundView0AndroidRDrawableList_completed_touch_feedbackMboundView0AndroidRDrawableTouch_feedback = null;

        if ((dirtyFlags & 0xfL) != 0) {


            // 0xd is model, titleForList or full refresh; with no model the title stays null and
            // the TextView is cleared.
            if ((dirtyFlags & 0xdL) != 0) {

                if (viewmodel != null) {
                    // read viewmodel.titleForList
                    viewmodelTitleForList = viewmodel.getTitleForList();
                }
            }


            // 0xb is model, completed or full refresh; with no model, completed stays false.
            if ((dirtyFlags & 0xbL) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.completed
                        viewmodelCompleted = viewmodel.getCompleted();
                    }
                if((dirtyFlags & 0xbL) != 0) {
                    // These bits only record which drawable branch was taken in this pass; they
                    // live in the local copy and are never written back to mDirtyFlags.
                    if(viewmodelCompleted) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }


                    // read viewmodel.completed ? @drawable/list_completed_touch_feedback : @drawable/touch_feedback
                    viewmodelCompletedBooleanBgTouchFeedbackViewmodelCompletedMboundView0AndroidRDrawableList_completed_touch_feedbackMboundView0AndroidRDrawableTouch_feedback = ((viewmodelCompleted) ? (AppCompatResources.getDrawable(mboundView0.getContext(), R.drawable.list_completed_touch_feedback)) : (AppCompatResources.getDrawable(mboundView0.getContext(), R.drawable.touch_feedback)));
            }
        }
        // The checked state and the background both derive from completed, so they update
        // together: true picks list_completed_touch_feedback and false picks touch_feedback.
        if ((dirtyFlags & 0xbL) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.complete, viewmodelCompleted);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, viewmodelCompletedBooleanBgTouchFeedbackViewmodelCompletedMboundView0AndroidRDrawableList_completed_touch_feedbackMboundView0AndroidRDrawableTouch_feedback);
        }
        // The listeners do not depend on the model, which they read only when fired, so they are
        // installed only on a full refresh.
        if ((dirtyFlags & 0x8L) != 0) {

            // With a null change listener, the adapter's check listener just forwards to the
            // inverse listener above.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.complete, (android.widget.CompoundButton.OnCheckedChangeListener)null, completeandroidCheckedAttrChanged);
            this.mboundView0.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, viewmodelTitleForList);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Read at click time, so a row rebound to another model calls that model's taskClicked.
        com.example.android.architecture.blueprints.todoapp.tasks.TaskItemViewModel viewmodel = mViewmodel;
        // viewmodel != null
        boolean viewmodelJavaLangObjectNull = false;



        viewmodelJavaLangObjectNull = (viewmodel) != (null);
        if (viewmodelJavaLangObjectNull) {


            viewmodel.taskClicked();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewmodel
        flag 1 (0x2L): viewmodel.completed
        flag 2 (0x4L): viewmodel.titleForList
        flag 3 (0x8L): null
        flag 4 (0x10L): viewmodel.completed ? @drawable/list_completed_touch_feedback : @drawable/touch_feedback
        flag 5 (0x20L): viewmodel.completed ? @drawable/list_completed_touch_feedback : @drawable/touch_feedback
    flag mapping end*/
}
