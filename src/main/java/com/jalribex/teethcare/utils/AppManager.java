package com.jalribex.teethcare.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the activities that registered themselves, so a flow such as first-time setup can be
 * closed as a whole. Activities finished through this class are removed from it.
 */
public class AppManager {

    /**
     * Created on first use under getInstance's lock, so every caller shares one stack for the
     * whole process.
     */
    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * Pushes the activity on top. Adding one that is already held moves it to the top.
     */
    public void addActivity(Activity activity) {
        if (activity == null)
            return;
        // Removing first keeps each activity in the stack at most once, so one pop is enough to
        // drop it.
        activityStack.remove(activity);
        activityStack.push(activity);
    }

    /**
     * Finishes and removes the most recently added activity. Does nothing when none is held.
     */
    public void killTopActivity() {
        if (activityStack.isEmpty())
            return;
        Activity activity = activityStack.pop();
        // An activity already finishing is only dropped from the stack, not finished a second
        // time.
        if (!activity.isFinishing())
            activity.finish();
    }

    /**
     * Finishes every held activity and empties the stack.
     */
    public void killAllActivity() {
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop();
            // Popping before finishing empties the stack even for activities that are already
            // finishing.
            if (!activity.isFinishing())
                activity.finish();
        }
    }

    /**
     * Returns the held activity of exactly this class, the most recently added one if several, or
     * null when none is held.
     */
    public Activity getSpecificActivity(Class<?> cls) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            // Compares exact classes, so an instance of a subclass of cls does not match.
            if (activity.getClass().equals(cls))
                return activity;
        }
        return null;
    }
}
