// Stand-in for the maker's in-app market SDK interface IAMRewardAdRequestCallback.
package com.selrivio.inappmarket.data.entity

/**
 * What the store hands the app with a request to show a reward ad. The stand-in's store offers
 * no reward ads, so it never makes that request and the callback has nothing to report.
 */
interface IAMRewardAdRequestCallback
