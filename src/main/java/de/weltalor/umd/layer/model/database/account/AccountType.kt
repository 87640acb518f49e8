/*
 * Account kinds with integer ids in steps of ten, and -1 for ILLEGAL.
 */
package de.weltalor.umd.layer.model.database.account

enum class AccountType(val id: Int)
{
    ILLEGAL(-1),

    MAIN_USER(10),

    GUEST(20),

    CREATED_GUEST(30);
}
