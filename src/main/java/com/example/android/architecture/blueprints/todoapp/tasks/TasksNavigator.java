package com.example.android.architecture.blueprints.todoapp.tasks;

// Opcjonalny interfejs dla komunikacji zdarzeń.
public interface TasksNavigator {

    /**
     * Asks the host to start creating a new task.
     */
    void addNewTask();
}
