/*
 * Provides the setupGitRemote task, which runs the remote setup inherited from the GitRemoteSetup
 * trait only inside a Git repository.
 */
package com.lordeto.gradle.plugin.git.task.setup

import com.lordeto.gradle.plugin.git.command.setup.GitRemoteSetup
import com.lordeto.gradle.plugin.git.extension.Git
import com.lordeto.gradle.plugin.git.task.GitTask

import org.gradle.api.Project

class GitRemoteSetupTask extends GitTask implements GitRemoteSetup {
  static String name = 'setupGitRemote'

  @Override
  void setup(Project target, Git gitConfig) {
    if (!isGitRepository(project)) {
      return
    }
    // Calling through the trait's super reaches the trait's own setup, since a plain setup call
    // would recurse into this override.
    GitRemoteSetup.super.setup(target, gitConfig)
  }
}
