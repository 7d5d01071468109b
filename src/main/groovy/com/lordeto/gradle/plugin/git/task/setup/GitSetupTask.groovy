/*
 * Gradle task type that joins the shared git task base with setup behavior, through a setup method
 * that receives the project and its Git extension.
 */
package com.lordeto.gradle.plugin.git.task.setup

import com.lordeto.gradle.plugin.git.command.setup.GitSetup
import com.lordeto.gradle.plugin.git.extension.Git
import com.lordeto.gradle.plugin.git.task.GitTask
import org.gradle.api.Project

class GitSetupTask extends GitTask implements GitSetup {
    /**
     * Static name held by the class itself, so every instance shares it.
     */
    static String name = 'setupGit'
    
    /**
     * Implement this method to add commands to your task instance.
     * @param project Gradle project using the git plugin.
     * @param git Git extension configuration.
     */
    void setup(Project project, Git git) {
        // Nothing more to do: GitPlugin makes this task depend on setupGitRemote and then
        // setupGitSubtree, which do the work.
    }
}
