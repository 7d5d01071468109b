/*
 * Gradle task that applies the remotes and subtrees declared in the project's git extension by
 * running git command-line calls in a working tree. The working tree is the project's own
 * directory when it holds .git, else the nearest ancestor project's. configureGit drives the flow:
 * remotes first, then subtrees, each through configureRemote and finally sh. Each group reads the
 * existing remote names once, and that list decides whether a remote is removed before it is added
 * again. Progress lines carry right-aligned tags, indented one more space at each nesting level.
 */
package com.lordeto.gradle.plugin.git.command

import com.lordeto.gradle.plugin.git.extension.Git
import com.lordeto.gradle.plugin.git.extension.GitRemote
import com.lordeto.gradle.plugin.git.extension.GitSubtree

import java.util.function.Consumer

import org.gradle.api.DefaultTask
import org.gradle.api.Project
import org.gradle.api.tasks.TaskAction

class GitBackupSetup extends DefaultTask {

    @TaskAction
    void configureGitRepositories() {
        if (isGitRepository(project)) {
            configureGit(project, project.git)
        } else {
            // Walk up to the nearest parent project that is a git repository
            Project target = project.parent
            while (target != null) {
                if (isGitRepository(target)) {
                    break
                } else {
                    target = target.parent
                }
            }
            // Commands run in the ancestor's directory, but the settings still come from this
            // project's extension; with no repository found there is nothing to configure.
            if (target != null) {
                configureGit(target, project.git)
            }
        }
    }

    boolean isGitRepository(Project target) {
        // File.exists is true for a .git directory or a .git file alike.
        target.file("${target.projectDir}/.git").exists()
    }

    void configureGit(Project target, Git git) {
        // With no remotes and no subtrees declared, nothing is printed or run.
        if (!hasProjectGitConfiguration(git)) {
            return
        }
        // 9 is the length of "[subtree]", the longest tag, so "[git]" pads to four spaces plus the
        // tag and all tags line up.
        int pad = 9
        String header = "[git]".padLeft(pad)
        println("${header} ${target.projectDir}")
        // This checks the current project, not target, so remotes are skipped when the repository
        // was found in an ancestor; subtrees are set up either way.
        if (isGitRepository(project)) {
            configureRemotes(target, git, pad, 1)
        }
        configureSubtrees(target, git, pad, 1)
    }

    boolean hasProjectGitConfiguration(Git git) {
        git.remote.size() > 0 || git.subtree.size() > 0
    }

    private void configureRemotes(Project target, Git git, int pad, int ind) {
        String header = "[remote]".padLeft(pad) + "".padLeft(ind)
        // Read once before the loop, so remotes added during the loop are not in this list.
        List existingRemoteList = getRemoteList(target)
        git.remote.forEach({ remote ->
            println("${header} ${remote}")
            configureRemote(target, remote, existingRemoteList, pad, ind + 1)
        })
    }

    void configureRemote(Project target, GitRemote remote, List<String> existingRemoteList, int pad, int ind) {
        String header = "[remote]".padLeft(pad) + "".padLeft(ind)
        String execHeader = "[exec]".padLeft(pad) + "".padLeft(ind + 3)
        boolean exists = existingRemoteList.contains(remote.name)
        if (remote.url == null) {
            println("${header} Error: No URL defined, skipped")
            return
        }
        // Todo: Validate remote.url
        println("${header} - URL validation not implemented yet")
        println("${header} - git remote upsert ${remote.name} ${remote.url} --fetch --master ${remote.branch}")
        // Removing an existing remote and adding it again replaces its URL and branch in one pass.
        if (exists) {
            sh(target, "git remote rm ${remote.name}", { process ->
                process.in.eachLine { line -> println("${execHeader} ${line}") }
                process.err.eachLine { line -> println("${execHeader} ${line}") }
                process.waitFor()
            })
        }
        sh(target, "git remote add ${remote.name} ${remote.url} --fetch --master ${remote.branch}", { process ->
            process.in.eachLine { line -> println("${execHeader} ${line}") }
            process.err.eachLine { line -> println("${execHeader} ${line}") }
            process.waitFor()
        })
    }

    private List<String> getRemoteList(Project target) {
        List remoteList = new ArrayList()
        sh(target, "git remote show", { process ->
            process.in.eachLine { remote ->
                remoteList.add(remote)
            }
            process.waitFor()
        })
        return remoteList
    }

    void configureSubtrees(Project target, Git git, int pad, int ind) {
        String header = "[subtree]".padLeft(pad) + "".padLeft(ind)
        // Read again here, so remotes added by configureRemotes count as existing.
        List existingRemoteList = getRemoteList(target)
        git.subtree.forEach({ subtree ->
            subtree.path = target.relativePath(target.file(subtree.path + "/" + subtree.name))
            subtree.remote.name = "subtree/${subtree.path}"
            println("${header} ${subtree}")
            configureSubtree(target, subtree, existingRemoteList, pad, ind + 1)
        })
    }

    void configureSubtree(Project target, GitSubtree subtree, List<String> existingRemoteList, int pad, int ind) {
        String header = "[subtree]".padLeft(pad) + "".padLeft(ind)
        String execHeader = "[exec]".padLeft(pad) + "".padLeft(ind + 3)
        // The remote must exist first because subtree add names it as the repository to pull from.
        configureRemote(target, subtree.remote, existingRemoteList, pad, ind)
        println("${header} - git subtree add --prefix=${subtree.path} ${subtree.remote.name} ${subtree.remote.branch} --squash")
        sh(target, "git subtree add --prefix=${subtree.path} ${subtree.remote.name} ${subtree.remote.branch} --squash", { process ->
            process.in.eachLine { line -> println("${execHeader} ${line}") }
            process.err.eachLine { line -> println("${execHeader} ${line}") }
            process.waitFor()
        })
    }

    // Runs the command in the project directory and hands the process to the consumer
    private void sh(Project target, String cmd, Consumer<Process> function) {
        // Groovy's String.execute with null env inherits the current environment; the string is
        // split on whitespace and run without a shell.
        function.accept(cmd.execute(null, target.projectDir))
    }

}
