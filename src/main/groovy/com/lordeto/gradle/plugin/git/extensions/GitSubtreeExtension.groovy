/*
 * Describes a subtree by name and path, with a remote of the same name that holds its URL and
 * branch.
 */
package com.lordeto.gradle.plugin.git.extensions

class GitSubtreeExtension {

    String name
    String path
    GitRemoteExtension remote

    GitSubtreeExtension(final String name) {
        this.name = name
        // The remote keeps the original name, so renaming the subtree later does not rename its
        // remote.
        this.remote = new GitRemoteExtension(this.name)
    }

    void name(final String name) {
        this.name = name
    }

    void path(final String path) {
        this.path = path
    }

    void url(final String url) {
        this.remote.url(url)
    }

    void branch(final String id) {
        this.remote.branch(id)
    }

    @Override
    String toString() {
        return "${this.path} (${this.remote})"
    }
}
