/*
 * Gives the cleanGit task name to a GitTask subclass whose exec override receives the target
 * project.
 */
package com.lordeto.gradle.plugin.git.task.clean

import com.lordeto.gradle.plugin.git.task.GitTask

import org.gradle.api.Project

class GitCleanTask extends GitTask {
  static String name = 'cleanGit'

  @Override
  void exec(Project target) {

  }
}
