/*
 * Value object for one subtree with a path and its own remotes container, sortable by name length.
 */
package com.lordeto.gradle.plugin.git.extension

import org.gradle.api.NamedDomainObjectContainer

/**
 * The context of a <b>GIT</b> subtree.
 */
class GitSubtree implements Comparable<GitSubtree> {

    String name
    String path
    /**
     * Not created by the constructor; stays null until remotes(...) is called.
     */
    NamedDomainObjectContainer<GitRemote> remotes

    /**
     * Construct a new <b>Git Subtree</b>.
     *
     * @param name of subtree
     */
    GitSubtree(String name) { setName(name) }

    /**
     * DSL setter method.
     *
     * @param name of subtree
     */
    void name(String name) { this.name = name }

    /**
     * DSL setter method.
     *
     * @param path of subtree
     */
    void path(String path) { this.path = path }

    /**
     * DSL setter method.
     *
     * @param remotes of subtree
     */
    void remotes(NamedDomainObjectContainer<GitRemote> remotes) { this.remotes = remotes }

    /**
     * Allows for sorting by length of name, where shorter names will be hardlinks.
     *
     * @param subtree to compare
     * @return 1 if comparing to is longer, otherwise -1
     */
    @Override
    int compareTo(GitSubtree subtree) {
        // A shorter own name returns 1, placing it after longer names in an ascending sort: "api"
        // against "core-api" is 3 < 8, giving 1; equal lengths give -1, never 0.
        this.name.length() < subtree.name.length() ? 1 : -1
    }

    /**
     * String representation of instance.
     *
     * @return representative string
     */
    @Override
    String toString() { "${this.path} ${this.remotes}" }
}
