/*
 * Shared helpers for every GIT command: an implementer supplies exec, and can use sh to start a
 * shell command in the project directory, isGitRepository to test for a .git entry, and
 * getGitConfiguration to read the registered Git extension.
 */
package com.lordeto.gradle.plugin.git.command

import com.lordeto.gradle.plugin.git.extension.Git

import java.util.function.Consumer

import org.gradle.api.Project

/**
 * The base trait defining a command type.
 */
trait GitCommand {

    /**
     * Execute the <b>GIT</b> command with the relevant configurations.
     *
     * @param project being <b>GIT</b> command executed against
     */
    abstract void exec(Project project)

    /**
     * Execute a <b>shell</b> command and hand the started process to a consumer.
     *
     * @param project being command executed against
     * @param cmd defining the <b>shell</b> command to process
     * @param function receiving the started process
     */
    void sh(Project project, String cmd, Consumer<Process> function) {
        // Groovy's String.execute with a null environment keeps the current process environment
        // and runs in projectDir; the command is split on whitespace without honouring quotes, and
        // the consumer gets the process as soon as it starts, so waiting and reading output are
        // its job.
        function.accept(cmd.execute(null, project.projectDir))
    }

    /**
     * Determine if current project is a GIT repository.
     *
     * @param project to test for GIT repository
     *
     * @return true if repository, otherwise false
     */
    boolean isGitRepository(Project project) {
        // Only existence is tested, so a .git file counts as well as a .git directory.
        project.file("${project.projectDir}/.git").exists()
    }

    /**
     * Returns the GIT configuration from project.
     *
     * @param project whom contains GIT configuration
     * @return configuration registered on the project
     */
    Git getGitConfiguration(Project project) {
        // getByType throws if no Git extension is registered on this project.
        project.extensions.getByType(Git)
    }
}
