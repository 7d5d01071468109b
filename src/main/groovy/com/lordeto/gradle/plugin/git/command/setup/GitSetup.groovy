/*
 * Implements exec by finding the nearest project that holds a .git entry, this one or an ancestor,
 * and passing it to setup together with this project's own Git extension; with none, setup is not
 * called.
 */
package com.lordeto.gradle.plugin.git.command.setup

import com.lordeto.gradle.plugin.git.command.GitCommand
import com.lordeto.gradle.plugin.git.extension.Git

import org.gradle.api.Project

/**
 * The base trait defining basic configuration inheritance.
 */
trait GitSetup extends GitCommand {

    /**
     * Override of the GitCommand executor to harvest base configuration.
     *
     * @param project being <b>GIT</b> configuration executed against
     */
    @Override
    void exec(Project project) {
        // The configuration always comes from the calling project, even when the repository root
        // found is an ancestor.
        if(isGitRepository(project)) {
            setup(project, getGitConfiguration(project))
        } else {
            Project target = project.parent
            // Climbs parents until one has .git; if none does, target ends as null and there is
            // nothing to set up.
            while(target != null && !isGitRepository(target)) {
                target = target.parent
            }
            if(target != null) {
                setup(target, getGitConfiguration(project))
            }
        }
    }

    /**
     * Setup current project with configuration from root.
     *
     * @param root from which configuration is sourced
     * @param git original extension configurator
     */
    abstract void setup(Project root, Git git)
}
