/*
 * Runs Debian's gradle CLI, as a user does, on consumer builds in temporary git repositories whose
 * remotes are local bare repositories; the built classes stand in for the plugin's jar.
 */
package com.lordeto.gradle.plugin.git

import java.util.concurrent.TimeUnit

import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/**
 * Each test builds its own repositories under a fresh temporary folder from the JUnit rule, and
 * remotes and work are reassigned before every test, so tests share no git state.
 */
class GitPluginTest {

    /**
     * These go into the environment of every spawned process, so commits made by git or by the
     * build succeed without any identity configured on the machine.
     */
    static final Map<String, String> IDENTITY = [GIT_AUTHOR_NAME    : 'Test', GIT_AUTHOR_EMAIL: 'test@localhost',
                                                 GIT_COMMITTER_NAME : 'Test', GIT_COMMITTER_EMAIL: 'test@localhost']

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder()

    File remotes
    File work

    /** Bare remotes main, mirror and lib, each with a commit on master and one more on develop;
     *  work is a clone of main. */
    @Before
    void repositories() {
        remotes = tmp.newFolder('remotes')
        // Each seed ends on master before its bare clone, so every remote has master and develop
        // branches and its HEAD names master.
        ['main', 'mirror', 'lib'].each { name ->
            File seed = tmp.newFolder("seed-$name")
            git(seed, 'init', '-q', '-b', 'master')
            new File(seed, 'README') << "$name\n"
            git(seed, 'add', 'README')
            git(seed, 'commit', '-qm', name)
            // develop gets a commit of its own so that its ref differs from master; the first test
            // looks for mirror/develop after the fetch.
            git(seed, 'checkout', '-qb', 'develop')
            new File(seed, 'README') << "develop\n"
            git(seed, 'commit', '-qam', 'develop')
            git(seed, 'checkout', '-q', 'master')
            git(tmp.root, 'clone', '-q', '--bare', seed.path, "$remotes/${name}.git")
        }
        work = new File(tmp.root, 'work')
        // Cloning gives work a remote named origin and sets origin/HEAD, which the first test
        // checks.
        git(tmp.root, 'clone', '-q', "$remotes/main.git", work.path)
    }

    /** Copies the README's example into work, or writes a build.gradle that applies the plugin
     *  everywhere and goes on with the given lines, and commits. */
    void consumer(String buildGradle = null) {
        // The example directory is resolved against the test process's working directory. When
        // buildGradle is given, it overwrites the copied build.gradle and the other copied files
        // stay.
        new File('example').eachFile { file -> new File(work, file.name).text = file.text }
        if (buildGradle != null) {
            // pluginJar, passed by gradle(), puts the compiled classes on the build script
            // classpath; remotesDir, passed there too, is what the escaped \${remotesDir} in the
            // tests' scripts expands to.
            new File(work, 'build.gradle').text = "buildscript { dependencies { classpath files(project.pluginJar) } }\n" +
                    "allprojects { apply plugin: com.lordeto.gradle.plugin.git.GitPlugin }\n" + buildGradle
        }
        git(work, 'add', '.')
        git(work, 'commit', '-qm', 'consumer')
    }

    String run(File dir, List<String> command) {
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
        builder.environment().putAll(IDENTITY)
        Process started = builder.start()
        StringBuilder out = new StringBuilder()
        // Output is drained on its own thread so that a process writing a lot cannot block on a
        // full pipe while waitFor waits; stderr is merged in, so failure messages show both
        // streams.
        Thread reader = Thread.start { out << started.inputStream.text }
        if (!started.waitFor(120, TimeUnit.SECONDS)) {
            // Descendants are listed and killed while the parent still lives, so processes it
            // spawned do not keep running after it.
            started.toHandle().descendants().each { child -> child.destroyForcibly() }
            started.destroyForcibly()
            assert false: "${command} did not end:\n$out"
        }
        // Joining makes sure out holds the whole output before the exit check and the return.
        reader.join()
        // A non-zero exit fails the test with the captured output, so every git and gradle call in
        // the tests also asserts its own success.
        assert started.exitValue() == 0: "${command} failed:\n$out"
        out.toString()
    }

    String git(File dir, String... args) {
        run(dir, ['git'] + args.toList())
    }

    String gradle(String... tasks) {
        // With --no-daemon each run is a fresh process, so no build state carries over between
        // runs or tests.
        run(work, ['gradle', '--no-daemon', "-PpluginJar=${new File('target/classes').absolutePath}".toString(),
                   "-PremotesDir=${remotes.path}".toString()] + tasks.toList())
    }

    List<String> remoteNames() {
        git(work, 'remote').readLines()
    }

    boolean hasRef(String ref) {
        // for-each-ref prints nothing for an absent ref, and Groovy truth turns the empty trimmed
        // string into false.
        git(work, 'for-each-ref', ref).trim()
    }

    @Test
    void setupGitRemoteAddsAndFetchesTheRemotesAndReplacesThemOnASecondRun() {
        consumer()
        gradle('setupGitRemote')
        // lib's own remote stays out: lib holds no .git.
        assert remoteNames() == ['mirror', 'origin']
        assert hasRef('refs/remotes/mirror/develop')
        assert hasRef('refs/remotes/origin/HEAD')
        assert !hasRef('refs/remotes/mirror/HEAD')
        // Pointing mirror elsewhere checks that a second run replaces an existing remote with its
        // configured URL.
        git(work, 'remote', 'set-url', 'mirror', "$remotes/lib.git")
        gradle('setupGitRemote')
        assert git(work, 'remote', 'get-url', 'mirror').trim() == "$remotes/mirror.git"
    }

    @Test
    void setupGitRemoteTakesALoneRemoteAsDefaultAndSkipsARemoteWithoutUrl() {
        consumer("git { remotes { solo { url \"\${remotesDir}/mirror.git\" } } }\n")
        gradle('setupGitRemote')
        assert hasRef('refs/remotes/solo/HEAD')
        // This commit replaces the build script; the run must still exit zero and report the
        // remote without a URL.
        consumer("git { remotes { solo { url \"\${remotesDir}/mirror.git\" }; nourl { } } }\n")
        assert gradle('setupGitRemote').contains('Error: No URL defined, skipped')
        assert remoteNames() == ['origin', 'solo']
    }

    @Test
    void setupGitSubtreeAddsTheSubtreeAndAHookThatPushesIt() {
        consumer()
        gradle('setupGitSubtree')
        // setupGitSubtree adds only the subtree remote here, and none of the plain remotes such as
        // mirror.
        assert remoteNames() == ['origin', 'subtree/lib/upstream']
        assert new File(work, 'lib/README').text == 'lib\n'
        File hook = new File(work, '.git/hooks/pre-push')
        assert hook.canExecute() && hook.text.contains('subtree/lib/upstream')

        new File(work, 'lib/README') << "changed\n"
        git(work, 'commit', '-qam', 'change lib')
        // The push to origin fires the pre-push hook, which must carry the lib change to lib.git;
        // the next assert checks lib.git and the one after it checks that the main push itself
        // landed.
        git(work, 'push', '-q', 'origin', 'master')
        assert git(remotes, '--git-dir=lib.git', 'show', 'master:README') == 'lib\nchanged\n'
        assert git(remotes, '--git-dir=main.git', 'log', '-1', '--format=%s', 'master').trim() == 'change lib'
    }

    @Test
    void setupGitSubtreeFallsBackToTheRemoteNamedOriginAndItsHookPushesWithoutLooping() {
        consumer("project(':lib') { git { remotes { backup { url \"\${remotesDir}/mirror.git\" }; origin { url \"\${remotesDir}/lib.git\" } } } }\n" +
                "git { subtrees { load project(':lib') } }\n")
        gradle('setupGitSubtree')
        assert new File(work, 'lib/README').text == 'lib\n'

        new File(work, 'lib/README') << "changed\n"
        git(work, 'commit', '-qam', 'change lib')
        // The push must end within run's 120-second limit, so a hook that kept triggering itself
        // would fail the test by timeout.
        git(work, 'push', '-q', 'origin', 'master')
        assert git(remotes, '--git-dir=lib.git', 'show', 'master:README') == 'lib\nchanged\n'
    }

    @Test
    void setupGitSetsUpRemotesAndSubtreeAndCleanGitUndoesIt() {
        consumer()
        // other is not declared in the build, so cleanGit must leave it while removing the remotes
        // that setupGit added.
        git(work, 'remote', 'add', 'other', "$remotes/lib.git")
        gradle('setupGit')
        assert remoteNames() == ['mirror', 'origin', 'other', 'subtree/lib/upstream']
        assert new File(work, 'lib/README').exists()
        assert new File(work, '.git/hooks/pre-push').exists()

        gradle('cleanGit')
        assert remoteNames() == ['other']
        assert !new File(work, '.git/hooks/pre-push').exists()
        // cleanGit keeps the subtree's files in the work tree and removes only the remotes and the
        // hook.
        assert new File(work, 'lib/README').exists()

        // Outside any repository there is nothing to set up or clean.
        new File(work, '.git').deleteDir()
        // Both tasks must still exit zero once .git is gone, which run asserts.
        gradle('setupGit', 'cleanGit')
    }
}
