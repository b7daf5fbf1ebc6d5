package com.example.android.architecture.blueprints.todoapp.tasks;

// Opcjonalny interfejs dla komunikacji zdarzeń.
public interface TaskItemNavigator {

    /**
     * Receives the id of the tapped task so its detail screen can be opened.
     */
    void openTaskDetails(String taskId);
}
