/*
 * Runs the shared sleep and loot checks on a NeoForge session.
 */
package com.obbevio.araz;

class SleepAndLootNeoForgeTest extends SleepAndLootChecks {
    @Override
    String loader() { return "neoforge"; }
}
