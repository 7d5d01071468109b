/*
 * Value object for one remote, filled in by DSL calls, with branch defaulting to 'master' and
 * asDefault to false.
 */
package com.lordeto.gradle.plugin.git.extension

/**
 * The context of a <b>GIT</b> remote.
 */
class GitRemote {
    /**
     * Each field has both a property and a same-named method setter, so both "url = x" and "url x"
     * work in the DSL.
     */
    String name
    String url
    String branch = 'master'
    Boolean asDefault = false

    /**
     * Construct a new <b>Git Remote</b>.
     *
     * @param name of remote
     */
    GitRemote(String name) { this.name = name }

    /**
     * DSL setter method.
     *
     * @param name of remote
     */
    void name(String name) { this.name = name }

    /**
     * DSL setter method.
     *
     * @param url of remote
     */
    void url(String url) { this.url = url }

    /**
     * DSL setter method.
     *
     * @param id of branch (master, develop, etc.)
     */
    void branch(String id) { this.branch = id }

    /**
     * DSL setter method.
     *
     * @param value; true or false
     */
    void asDefault(Boolean value) { this.asDefault = value }

    /**
     * String representation of instance.
     *
     * @return representative string
     */
    @Override
    String toString() { "${this.name} -> ${this.url} ${this.branch}" }
}
