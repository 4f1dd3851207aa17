package com.lorlalio;

import host.Host;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/** Starts the mod once per test class (one JVM each, as the mod keeps static state) in a new game folder. */
abstract class HostedTest {
    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = new Host(dir);
    }
}
