/*
 * Sets up the build's git configuration by adding a 'git' extension and a 'gitSetup' task to the
 * project.
 */
package com.lordeto.gradle.plugin.git

import com.lordeto.gradle.plugin.git.extensions.GitExtension
import com.lordeto.gradle.plugin.git.extensions.GitRemoteExtension
import com.lordeto.gradle.plugin.git.extensions.GitSubtreeExtension
import com.lordeto.gradle.plugin.git.task.setup.GitSetupTask

import org.gradle.api.Plugin
import org.gradle.api.Project

class GitPlugin implements Plugin<Project> {

    @Override
    void apply(final Project project) {
        GitExtension git = project.extensions.create('git', GitExtension)
        // The plugin fills both containers here because the extension starts with them null, and
        // its configure blocks would fail without them.
        git.remote = project.container(GitRemoteExtension)
        git.subtree = project.container(GitSubtreeExtension)
        project.tasks.create('gitSetup', GitSetupTask)
    }
}
