/*
 * Holds named remote and subtree entries and lets build scripts configure each set inside a
 * closure-style block.
 */
package com.lordeto.gradle.plugin.git.extensions

import org.gradle.api.Action
import org.gradle.api.NamedDomainObjectContainer

class GitExtension {

    NamedDomainObjectContainer<GitRemoteExtension> remote
    NamedDomainObjectContainer<GitSubtreeExtension> subtree

    void remote(Action<? super NamedDomainObjectContainer<GitRemoteExtension>> action) {
        // The action runs against the container that the plugin assigned, so adding entries there
        // is what registers them.
        action.execute(remote)
    }

    void subtree(Action<? super NamedDomainObjectContainer<GitSubtreeExtension>> action) {
        action.execute(subtree)
    }
}
