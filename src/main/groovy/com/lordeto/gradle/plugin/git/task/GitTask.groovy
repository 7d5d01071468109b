/*
 * Base for git tasks: the Gradle task action passes the task's project to the GitCommand exec
 * implementation.
 */
package com.lordeto.gradle.plugin.git.task

import com.lordeto.gradle.plugin.git.command.GitCommand

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.TaskAction

abstract class GitTask extends DefaultTask implements GitCommand {
	
	@TaskAction
	void exec() {
		exec(project)
	}
	
}
