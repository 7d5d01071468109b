/*
 * Adds git subtrees to a Gradle project and writes a pre-push hook that pushes them. The
 * one-argument setup prints a header and, if any subtrees exist, hands off to the per-subtree
 * loop. That loop registers each subtree's remotes through a RemoteSetup, renaming them in place,
 * picks a default remote, and adds the subtree directory when it is missing. The pad and ind
 * arguments only align the printed log lines, and ind grows by one per nesting level. The loop
 * ends by calling hook, which reads remote.name, so it sees the renamed remotes.
 */
package com.lordeto.gradle.plugin.git.command.setup

import com.lordeto.gradle.plugin.git.extension.Git
import com.lordeto.gradle.plugin.git.extension.GitRemote
import com.lordeto.gradle.plugin.git.extension.GitSubtree

import org.gradle.api.Project

trait GitSubtreeSetup extends GitSetup {
    @Override
    void setup(Project project, Git git) {
        // A pad of 9 fits "[subtree]", the longest tag, so tags line up right-aligned in the log.
        int pad = 9
        String header = "[git]".padLeft(pad)
        if (git.subtrees.size() > 0) {
            println "$header $project.projectDir"
            setup(project, git, pad, 1)
        }
    }

    @SuppressWarnings("GrDeprecatedAPIUsage")
    void setup(Project project, Git git, int pad, int ind) {
        String header = "[subtree]".padLeft(pad) + "".padLeft(ind)
        ind++

        git.subtrees.sort().forEach({ subtree ->
            if (subtree.remotes.size() == 0)
                // Subtrees without remotes are skipped; return here only ends this closure call.
                return

            println "$header $subtree"
            RemoteSetup remoteSetup = new RemoteSetup()
            // The existing remote list is read once per subtree and used to tell RemoteSetup
            // whether each remote already exists.
            List remoteList = remoteSetup.getRemoteList(project)
            GitRemote defaultRemote = null
            subtree.remotes.forEach({ remote ->
                remote.name = "subtree/$subtree.path/$remote.name"
                // The lookup runs after renaming, so remote "origin" of subtree "lib/a" is checked
                // as "subtree/lib/a/origin".
                remoteSetup.setup(project, remote, remoteList.contains(remote.name), false, pad, ind)
                if (remote.asDefault) {
                    // If several remotes are flagged asDefault, the last one in iteration order
                    // wins.
                    defaultRemote = remote
                }
            })

            // Fall back to "origin", otherwise to the first remote
            if (defaultRemote == null) {
                if (subtree.remotes.findByName('origin') != null) {
                    defaultRemote = subtree.remotes.findByName('origin')
                } else {
                    defaultRemote = subtree.remotes[0]
                }
            }

            setup(project, subtree, defaultRemote, pad, ind)
        })
        hook(project, git, pad, ind)
    }

    void setup(Project project, GitSubtree subtree, GitRemote remote, int pad, int ind) {
        String header = "[subtree]".padLeft(pad) + "".padLeft(ind)
        ind++
        String execHeader = "[exec]".padLeft(pad) + "".padLeft(ind + 2)

        println "$header - git subtree upsert --prefix=${subtree.path} $remote.name $remote.branch --squash"

        // git subtree add runs only when the prefix directory is absent; an existing directory
        // gets no git command here.
        if (!project.file(subtree.path).exists())
            sh(project, "git subtree add --prefix=${subtree.path} $remote.name $remote.branch --squash") {
                // Stdout is drained fully before stderr, then waitFor blocks until the command
                // exits.
                process ->
                    process.in.eachLine { line ->
                        println "$execHeader $line"
                    }
                    process.err.eachLine { line ->
                        println "$execHeader $line"
                    }
                    process.waitFor()
            }
    }

    @SuppressWarnings("GrDeprecatedAPIUsage")
    void hook(Project project, Git git, int pad, int ind) {
        String header = "[hook]".padLeft(pad) + "".padLeft(ind)
        ind++
        String execHeader = "[exec]".padLeft(pad) + "".padLeft(ind + 2)

        println "$header - git update pre-push hook"
        StringBuilder builder = new StringBuilder()
        // The generated script echoes its arguments, stores $1 (the name of the remote pushed to)
        // in remote, then appends one block per subtree remote that runs git subtree push of the
        // current branch when remote differs from that name, with hooks off so that push does not
        // start this hook again.
        builder.append("#!/bin/bash").append("\n")
        builder.append("\n")
        builder.append("echo \$@").append("\n")
        builder.append("\n")
        builder.append("remote=\$1").append("\n")
        builder.append("\n")
        git.subtrees.sort().forEach({ subtree ->
            subtree.remotes.forEach({ remote ->
                builder.append("if ! [ \"\$remote\" = \"$remote.name\" ]").append("\n")
                builder.append("then").append("\n")
                builder.append("\t").append("git -c core.hooksPath=/dev/null subtree push --prefix=${subtree.path} $remote.name \$(git rev-parse --abbrev-ref HEAD)").append("\n")
                builder.append("fi").append("\n")
                builder.append("\n")
            })
        })
        builder.append("exit 0").append("\n")

        File hookFile = project.file("${project.projectDir}/.git/hooks/pre-push")
        // Any existing pre-push hook is overwritten.
        hookFile.write(builder.toString())
        // chmod makes the new hook executable.
        sh(project, "chmod +x ${hookFile.path}") {
            process ->
                process.in.eachLine { line ->
                    println "$execHeader $line"
                }
                process.err.eachLine { line ->
                    println "$execHeader $line"
                }
                process.waitFor()
        }
    }

    // Gives a concrete class for GitRemoteSetup so the loop can instantiate it.
    static class RemoteSetup implements GitRemoteSetup {
    }
}
