/*
 * Turns projects into named git subtree entries: load reads each target's Git extension and
 * creates an entry holding its remotes and its directory relative to the owning project.
 */
package com.lordeto.gradle.plugin.git.extension

import org.gradle.api.NamedDomainObjectContainer
import org.gradle.api.Project
import org.gradle.util.Configurable
import org.gradle.util.ConfigureUtil

class GitSubtreeConfigurator implements Configurable<GitSubtreeConfigurator> {
	
	protected Project project
	
	protected NamedDomainObjectContainer<GitSubtree> subtrees
	
	GitSubtreeConfigurator(Project project, NamedDomainObjectContainer<GitSubtree> subtrees) {
		this.project = project
		this.subtrees = subtrees
	}
	
	@Override
	GitSubtreeConfigurator configure(Closure closure) {
		ConfigureUtil.configureSelf(closure, this)
		return this
	}
	
	void load(Iterable<Project> targets) {
		targets.forEach { target -> load(target) }
	}
	
	void load(Project target) {
		Git git = target.extensions.getByType(Git)
		// Each entry is named after its target project, so create rejects a second target with the
		// same name.
		subtrees.create(target.name) {
			remotes = git.remotes
			path = project.relativePath(target.projectDir)
		}
	}
	
}
