/*
 * Runs the shared sleep and loot checks on a Forge session.
 */
package com.obbevio.araz;

class SleepAndLootForgeTest extends SleepAndLootChecks {
    @Override
    String loader() { return "forge"; }
}
