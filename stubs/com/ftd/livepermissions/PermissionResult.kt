// Stand-in for LivePermissions' PermissionResult (com.ftd.livepermissions), not served by any registry here.
package com.ftd.livepermissions

sealed class PermissionResult {
    /** Every requested permission is granted. */
    object Grant : PermissionResult()

    /** Denied, and the system would show a rationale (the user may be asked again). */
    class Rationale(val permissions: Array<String>) : PermissionResult()

    /** Denied for good ("don't ask again"). */
    class Deny(val permissions: Array<String>) : PermissionResult()
}
