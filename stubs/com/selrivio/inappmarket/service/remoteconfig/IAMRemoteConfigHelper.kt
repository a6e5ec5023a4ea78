// Stand-in for the maker's in-app market SDK object IAMRemoteConfigHelper: the store's Remote Config defaults.
package com.selrivio.inappmarket.service.remoteconfig

object IAMRemoteConfigHelper {
    /** The stand-in's store reads no Remote Config values, so it adds no defaults. */
    fun appendRemoteConfigValues(values: Map<String, Any>): Map<String, Any> = HashMap(values)
}
