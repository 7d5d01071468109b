/*
 * DSL extension holding two name-keyed containers, remotes and subtrees, built from the project so
 * that each entry is created from its name through a single-String constructor.
 */
package com.lordeto.gradle.plugin.git.extension

import org.gradle.api.NamedDomainObjectContainer
import org.gradle.api.Project

/**
 * The primary extension for <b>GIT</b>.
 */
class Git {

    protected Project project
    NamedDomainObjectContainer<GitRemote> remotes
    NamedDomainObjectContainer<GitSubtree> subtrees

    /**
     * Constructs a new <b>Git</b> extension, primarily for DSL.
     *
     * @param project being extended
     */
    Git(Project project) {
        this.project = project
        remotes = project.container(GitRemote)
        subtrees = project.container(GitSubtree)
    }

    /**
     * Bridges the configurations for {@link #remotes}.
     *
     * @param closure to configure in
     * @return configurations for {@link #remotes}
     */
    NamedDomainObjectContainer<GitRemote> remotes(Closure closure) {
        // Each name used inside the closure creates or reuses the matching GitRemote, which the
        // closure then configures; the container itself is returned.
        remotes.configure closure
    }

    /**
     * Bridges the configurations for {@link #subtrees}.
     *
     * @param closure to configure in
     * @return configurations for {@link #subtrees}
     */
    GitSubtreeConfigurator subtrees(Closure closure) {
        // Subtrees are configured through a GitSubtreeConfigurator that is given the project and
        // this same container, and that configurator is returned.
        new GitSubtreeConfigurator(project, subtrees).configure(closure)
    }
}
