/*
 * Gradle task type joining the shared git task base with subtree setup behavior.
 */
package com.lordeto.gradle.plugin.git.task.setup

import com.lordeto.gradle.plugin.git.command.setup.GitSubtreeSetup
import com.lordeto.gradle.plugin.git.task.GitTask

/**
 * Task setting up the subtrees, the sub-tree strategy for submodules.
 */
class GitSubtreeSetupTask extends GitTask implements GitSubtreeSetup {
    /**
     * Static name held by the class and distinct from 'setupGit'.
     */
    static String name = 'setupGitSubtree'
}
