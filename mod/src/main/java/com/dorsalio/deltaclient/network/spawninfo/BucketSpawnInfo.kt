package com.dorsalio.deltaclient.network.spawninfo

/** Spawns grouped under one bucket. */
data class BucketSpawnInfo(val bucket: String, val spawns: List<SpawnEntry>)
