/*
 * Holds the start-up stage in one shared volatile field, so a write on any thread is seen by the
 * next read; setStartupProcessStage only assigns it.
 */
package trc.common;

/**
 * Records the stage of the start-up that Main acts on when it resumes.
 */
public class StartupProcess
{
    public enum StartupProcessStages
    {
        UNINITIALIZED_STARTING_STATE,
        SHOW_LOGIN_SCREEN,
        SHOW_LOGIN_SCREEN_AUTO_LOGIN,
        SHOW_MAIN_SCREEN,
        RESTORING_PREVIOUS_SCREEN
    }

    public static volatile StartupProcessStages currentStage = StartupProcessStages.UNINITIALIZED_STARTING_STATE;

    public static void setStartupProcessStage(StartupProcessStages stage)
    {
        currentStage = stage;
    }
}
