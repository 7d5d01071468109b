/*
 * Configures a project's Git remotes by running git commands through the inherited sh method and
 * printing their output under right-aligned tags. The two-argument setup is the entry point and
 * does nothing when no remotes are configured. Otherwise it reads the existing remote names once,
 * then handles each configured remote in turn. For each remote, any same-named remote is removed
 * before the remote is added again with --fetch, plus --master when it is the default.
 */
package com.lordeto.gradle.plugin.git.command.setup

import com.lordeto.gradle.plugin.git.extension.Git
import com.lordeto.gradle.plugin.git.extension.GitRemote
import org.gradle.api.Project

//------------------------------------------------------------------------------
// Trait setting up the Git remotes
//------------------------------------------------------------------------------
trait GitRemoteSetup extends GitSetup {
    //--------------------------------------------------------------------------
    // Function setting up
    //--------------------------------------------------------------------------
    @Override
    void setup(Project project, Git git) {
        // A width of 9 right-aligns each tag, so "[git]" gets four leading spaces and "[remote]"
        // gets one.
        final int pad = 9
        final String header = "[git]".padLeft(pad)
        if (git.remotes.size() > 0) {
            println "${header} ${project.projectDir}"
            setup(project, git, pad, 1)
        }
    }

    //--------------------------------------------------------------------------
    // Function setting up
    //--------------------------------------------------------------------------
    void setup(Project project, Git git, int pad, int ind) {
        // The post-increment uses the current indent for this header and passes one more to each
        // remote, so a top-level ind of 1 gives one trailing space here and two per remote.
        final String header = "[remote]".padLeft(pad) + "".padLeft(ind ++)
        // The names are read before the loop, so they reflect the remotes that existed before any
        // are removed or added.
        final List remoteList = getRemoteList(project)

        git.remotes.forEach { remote ->
            println "${header} ${remote}"
            // A lone remote is always treated as the default. With several remotes, each remote's
            // own asDefault flag decides.
            setup(project, remote, remoteList.contains(remote.name), git.remotes.size() > 1 ? remote.asDefault : true, pad, ind)
        }
    }

    //--------------------------------------------------------------------------
    // Sets up a remote
    //--------------------------------------------------------------------------
    void setup(Project project, GitRemote remote, boolean clean, boolean asDefault, int pad, int ind) {
        //----------------------------------------------------------------------
        // Prepare
        //----------------------------------------------------------------------
        final String header = "[remote]".padLeft(pad) + "".padLeft(ind ++)
        // Command output is indented three more spaces than the header: after the increment, ind 2
        // gives 5 spaces here against 2 in the header.
        final String execHeader = "[exec]".padLeft(pad) + "".padLeft(ind + 2)

        // A remote without a URL is only reported, so an existing remote of that name is left
        // untouched.
        if(remote.url == null) {
            println("${header} Error: No URL defined, skipped")
        } else {
            //------------------------------------------------------------------
            // Add to Git
            //------------------------------------------------------------------
            println("${header} - git remote upsert ${remote.name} ${remote.url} --fetch ${(asDefault) ? "--master ${remote.branch}" : ""}")
            // git remote add fails on an existing name, so the old entry is removed first.
            if(clean) {
                sh(project, "git remote rm ${remote.name}") { process ->
                    process.in.eachLine { line -> println("${execHeader} ${line}") }
                    process.err.eachLine { line -> println("${execHeader} ${line}") }
                    return process.waitFor()
                }
            }

            // When the remote is not the default, the --master option is replaced by an empty
            // string.
            sh(project, "git remote add ${remote.name} ${remote.url} --fetch ${(asDefault) ? "--master ${remote.branch}" : ""}") { process ->
                process.in.eachLine { line -> println "${execHeader} ${line}" }
                process.err.eachLine { line -> println "${execHeader} ${line}" }
                return process.waitFor()
            }
        }
    }

    //--------------------------------------------------------------------------
    // Gets the remote list
    //--------------------------------------------------------------------------
    List<String> getRemoteList(Project project) {
        // Each line printed by git remote show is taken as one remote name.
        List remoteList = new ArrayList()
        sh(project, 'git remote show') { process ->
            process.in.eachLine { line -> remoteList.add(line) }
            return process.waitFor()
        }
        return remoteList
    }
}
