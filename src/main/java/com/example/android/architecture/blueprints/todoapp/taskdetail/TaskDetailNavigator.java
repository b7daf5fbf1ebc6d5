package com.example.android.architecture.blueprints.todoapp.taskdetail;

// Opcjonalny interfejs dla komunikacji zdarzeń.
public interface TaskDetailNavigator {

    /**
     * Called once the shown task has been removed, so the screen can leave the detail view.
     */
    void onTaskDeleted();

    void onStartEditTask();
}
