/*
 * Sets up the build's git configuration by adding the 'git' extension (extension/Git) and the
 * setupGitRemote, setupGitSubtree, setupGit and cleanGit tasks to the project. setupGit runs
 * setupGitRemote and then setupGitSubtree.
 */
package com.lordeto.gradle.plugin.git

import com.lordeto.gradle.plugin.git.extension.Git
import com.lordeto.gradle.plugin.git.task.clean.GitCleanTask
import com.lordeto.gradle.plugin.git.task.setup.GitRemoteSetupTask
import com.lordeto.gradle.plugin.git.task.setup.GitSetupTask
import com.lordeto.gradle.plugin.git.task.setup.GitSubtreeSetupTask

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.Task

class GitPlugin implements Plugin<Project> {

    @Override
    void apply(final Project project) {
        project.extensions.create('git', Git, project)
        Task remote = project.tasks.create(GitRemoteSetupTask.name, GitRemoteSetupTask)
        Task subtree = project.tasks.create(GitSubtreeSetupTask.name, GitSubtreeSetupTask)
        subtree.mustRunAfter remote
        project.tasks.create(GitSetupTask.name, GitSetupTask).dependsOn remote, subtree
        project.tasks.create(GitCleanTask.name, GitCleanTask)
    }
}
