// Stand-in for the Branch SDK's error (the SDK is not served by any registry).
package io.branch.referral

class BranchError(val message: String, val errorCode: Int) {
    override fun toString() = "BranchError($errorCode, $message)"
}
