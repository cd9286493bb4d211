/*
 * Runs the shared sleep and loot checks on a Fabric session.
 */
package com.obbevio.araz;

class SleepAndLootFabricTest extends SleepAndLootChecks {
    @Override
    String loader() { return "fabric"; }
}
