package com.calvenia.vpn.manager.init;

import com.calvenia.vpn.manager.init.tasks.Task;

/**
 * What a splash step may ask of the chain that runs it.
 */
public interface TaskController {
    /** Runs the step again, after it failed and the user chose to retry. */
    void retry(Task task);
}
