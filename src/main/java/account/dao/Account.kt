package account.dao

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import de.weltalor.umd.layer.model.database.account.AccountState
import de.weltalor.umd.layer.model.database.account.AccountType
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Room Entity representing a user's account.
 */
@Entity(
    tableName = "Account",
    indices = [
        Index("AccountId", unique = true, name = "user_server_account_id"),
        Index("MainAccountSid", "Alias", unique = true, name = "guest_user")
    ],
    foreignKeys = [
        ForeignKey(
            entity = Account::class,
        parentColumns = ["Sid"],
        childColumns = ["MainAccountSid"],
        onDelete = ForeignKey.CASCADE
    )
]
)
/**
 * The foreign key points back to this table. Deleting a main account cascades to the rows that
 * reference its Sid. SQLite treats NULLs as distinct in the (MainAccountSid, Alias) unique index,
 * so rows with either one null never collide.
 */
data class Account(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "Sid")
    var sid: Long = 0L,

    @ColumnInfo(name = "MainAccountSid")
    val mainAccountSID: Long? = null,

    @ColumnInfo(name = "AccountId")
    var accountID: String,

    @ColumnInfo(name = "Type")
    val type: AccountType,

    @ColumnInfo(name = "LicensePlate")
    var licensePlate: String? = null,

    @ColumnInfo(name = "Alias")
    val alias: String? = null,

    @ColumnInfo(name = "ValidFrom")
    var validFrom: Long,

    @ColumnInfo(name = "State")
    var state: AccountState
) {

    /**
     * Throws IllegalArgumentException for a non-null plate that matches neither pattern.
     */
    val normalizedLicensePlate: String
        get() = normalizeLicensePlate(licensePlate)

    /**
     * This function converts the stored validFrom Date Long timestamp into a Date string.
     */
    fun getValidFromFormatted(): String {
        // A new formatter is made on each call because SimpleDateFormat isn't thread-safe. The
        // date uses the device's default time zone, e.g. validFrom 0 gives "01.01.1970" under UTC.
        val formatter = SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN)
        val calendar = Calendar.getInstance()
        calendar.setTimeInMillis(validFrom)
        return formatter.format(calendar.time)
    }

    fun isAvailable() : Boolean {
        // Locked is a bit test: any state id containing all of LOCKED's bits counts as locked.
        // Infix and binds tighter than !=.
        return state != AccountState.NOT_VALID_YET && state != AccountState.DEACTIVATED &&
                (state.id and AccountState.LOCKED.id != AccountState.LOCKED.id)
    }

    companion object {
        /**
         * Acceptable patterns of the license plate numbers:
         * For dashed license plates "[kfz]-[kz][nr]":
         *      [kfz] contains 1-3 letters for the registration city
         *      [kz]  contains 1-2 letters for the registration key
         *      [nr]  contains a number of up to four digits without leading zero
         * For plates without dash (nine characters):
         *      Registration City: three characters, missing characters are replaced with spaces
         *      Registration Key:  one letter followed by a letter or a space
         *      Vehicle ID:        a number of up to four digits without leading zero,
         *                         padded with leading spaces to four characters
         */
        private val dashedPattern = Regex("^[A-Za-z\u00c4\u00d6\u00dc\u00e4\u00f6\u00fc]{1,3}-[A-Za-z]{1,2}[1-9][0-9]{0,3}$")
        /**
         * Exactly nine characters. This pattern is checked against the raw input, spaces included.
         */
        private val nonDashedPattern = Regex("^[A-Z\u00c4\u00d6\u00dc]([ ]{2}|[A-Z\u00c4\u00d6\u00dc][ ]|[A-Z\u00c4\u00d6\u00dc]{2})[A-Z][A-Z ]([1-9][0-9]{3}|[ ][1-9][0-9]{2}|[ ]{2}[1-9][0-9]|[ ]{3}[1-9])$")

        /**
         * License plate number normalizing ensures the format '[kfz]-[kz][nr]', e.g. B-AB1.
         *
         * @return Normalized license plate number.
         */
        fun normalizeLicensePlate(licensePlate: String?): String {
            if (licensePlate == null) return ""
            // The dashed form is checked with all spaces removed, e.g. "B-AB 1" becomes "B-AB1".
            // Letter case is kept.
            val plainLicensePlate = licensePlate.replace(" ", "")
            if (!dashedPattern.matches(plainLicensePlate)) {
                // Example: "B  AB   1" is split into "B", "AB" and "1", which gives "B-AB1".
                if (nonDashedPattern.matches(licensePlate)) {
                    val registrationCity = licensePlate.substring(0, 3).trim()
                    val registrationKey = licensePlate.substring(3, 5).trim()
                    val vehicleId = licensePlate.substring(5, 9).trim()
                    return "$registrationCity-$registrationKey$vehicleId"
                }
                throw IllegalArgumentException("The given license plate format is not valid: $licensePlate")
            }
            return plainLicensePlate
        }

    }
}
