/*
 * Records a remote's name, URL and branch, and prints them in the form "name -> url branch".
 */
package com.lordeto.gradle.plugin.git.extensions

class GitRemoteExtension {

    String name
    String url
    String branch

    /**
     * A project container builds each entry through a single name constructor like this one.
     */
    GitRemoteExtension(final String name) {
        this.name = name
    }

    void name(final String name) {
        this.name = name
    }

    void url(final String url) {
        this.url = url
    }

    void branch(final String id) {
        this.branch = id
    }

    @Override
    String toString() {
        return "${this.name} -> ${this.url} ${this.branch}"
    }
}
