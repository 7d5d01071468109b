/*
 * Gives the cleanGit task name to a GitTask subclass that undoes what setup did: in the repository
 * found as GitSetup.exec finds it, it removes the declared remotes and the subtree remotes that
 * exist there, and deletes the pre-push hook. Subtree directories and commits stay.
 */
package com.lordeto.gradle.plugin.git.task.clean

import com.lordeto.gradle.plugin.git.command.setup.GitSetup
import com.lordeto.gradle.plugin.git.command.setup.GitSubtreeSetup
import com.lordeto.gradle.plugin.git.extension.Git
import com.lordeto.gradle.plugin.git.task.GitTask

import org.gradle.api.Project

class GitCleanTask extends GitTask implements GitSetup {
  static String name = 'cleanGit'

  @Override
  void setup(Project target, Git git) {
    final int pad = 9
    final String execHeader = "[exec]".padLeft(pad) + "".padLeft(4)
    println "${"[git]".padLeft(pad)} ${target.projectDir}"
    // Subtree remotes carry the names that GitSubtreeSetup gives them.
    List<String> declared = git.remotes*.name + git.subtrees.collectMany { subtree ->
      subtree.remotes.collect { remote -> "subtree/$subtree.path/$remote.name".toString() }
    }
    declared.intersect(new GitSubtreeSetup.RemoteSetup().getRemoteList(target)).each { name ->
      println "${"[remote]".padLeft(pad)}  - git remote rm ${name}"
      sh(target, "git remote rm ${name}") { process ->
        process.in.eachLine { line -> println "${execHeader} ${line}" }
        process.err.eachLine { line -> println "${execHeader} ${line}" }
        process.waitFor()
      }
    }
    if (target.file("${target.projectDir}/.git/hooks/pre-push").delete()) {
      println "${"[hook]".padLeft(pad)}  - git delete pre-push hook"
    }
  }
}
