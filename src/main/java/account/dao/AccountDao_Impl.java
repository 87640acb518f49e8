/*
 * Stores and reads Account rows in an SQLite table through Room, turning each row into an Account
 * object and each Account back into column values. Writes go through two adapters built once in
 * the constructor. Each adapter binds the eight entity fields to numbered placeholders in a fixed
 * column order, and each of the three write methods opens its own transaction. Each read acquires
 * a pooled RoomSQLiteQuery, binds its arguments, checks that no suspending transaction is open,
 * runs without copying the cursor, maps columns by name, then closes the cursor and releases the
 * statement in a finally block. The two converter fields are shared by writes and reads, and six
 * of the eleven read queries exclude rows whose State is 1024 or 1025.
 */
package account.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.weltalor.umd.layer.model.database.account.AccountState;
import de.weltalor.umd.layer.model.database.account.AccountType;

import accountconverters.AccountStateConverter;
import accountconverters.AccountTypeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements AccountDao against one RoomDatabase; every field is final and set once, and all
 * per-call work lives in method-local statements and cursors.
 */
public final class AccountDao_Impl implements AccountDao {
    /**
     * Maps between AccountType and the integer kept in the Type column; the insert and update
     * binders use it, as does every read that maps a row or binds a type argument, so both
     * directions go through one mapping.
     */
    private final AccountTypeConverter accountTypeConverter = new AccountTypeConverter();

    /**
     * Maps between AccountState and the integer in State; the SQL filters on State compare against
     * integers in this same column, so they depend on what toValue writes there.
     */
    private final AccountStateConverter accountStateConverter = new AccountStateConverter();

    /**
     * Every method checks, queries and opens transactions through this database.
     */
    private final RoomDatabase database;

    /**
     * Builds and binds the INSERT OR REPLACE statement; insertAccounts and insertAccount both
     * write through it.
     */
    private final EntityInsertionAdapter insertAdapter;

    /**
     * Builds and binds the UPDATE statement; only updateAccount uses it, through handle.
     */
    private final EntityDeletionOrUpdateAdapter deleteOrUpdateAdapter;

    /**
     * The anonymous adapter subclasses capture this instance, so their bind methods reach the
     * converter fields, which Java initializes before the constructor body runs.
     */
    public AccountDao_Impl(RoomDatabase roomDatabase) {
        super();
        this.database = roomDatabase;
        // createQuery supplies the SQL once, and bind fills its eight placeholders from a single
        // entity for each row written.
        this.insertAdapter = new EntityInsertionAdapter<Account>(roomDatabase) {
            @Override
            public String createQuery() {
                // REPLACE deletes a row that conflicts on a key or unique constraint and writes
                // the new one in its place. nullif(?, 0) turns a bound Sid of 0 into NULL, so an
                // entity with Sid 0 is inserted without an explicit key and the column's own rules
                // pick the value. Any other Sid, such as 7, is stored as given and replaces row 7
                // if it exists.
                return "INSERT OR REPLACE INTO `Account` (`Sid`,`MainAccountSid`,`AccountId`,`Type`,`LicensePlate`,`Alias`,`ValidFrom`,`State`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Account entity) {
                // Placeholder positions must match the column list in the SQL (1 Sid, 2
                // MainAccountSid, 3 AccountId, 4 Type, 5 LicensePlate, 6 Alias, 7 ValidFrom, 8
                // State); reordering either side writes values into the wrong columns without any
                // error.
                statement.bindLong(1, entity.getSid());
                // getMainAccountSID is boxed, so passing a null straight to bindLong would throw a
                // NullPointerException on unboxing; a null is bound as NULL instead.
                if (entity.getMainAccountSID() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, entity.getMainAccountSID());
                }
                if (entity.getAccountID() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getAccountID());
                }
                // Type and State go through the converters with no null check here, so any
                // handling of a null enum rests on toValue.
                statement.bindLong(4, accountTypeConverter.toValue(entity.getType()));
                if (entity.getLicensePlate() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getLicensePlate());
                }
                if (entity.getAlias() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getAlias());
                }
                // ValidFrom is a primitive long, so it is never bound as NULL; reads take it back
                // with getLong.
                statement.bindLong(7, entity.getValidFrom());
                statement.bindLong(8, accountStateConverter.toValue(entity.getState()));
            }
        };
        // Its bind fills the same eight positions as the insert binder, plus a ninth for the WHERE
        // clause.
        this.deleteOrUpdateAdapter = new EntityDeletionOrUpdateAdapter<Account>(roomDatabase) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict abort this statement and throw, which skips
                // setTransactionSuccessful in updateAccount and rolls the transaction back. The
                // row is found by Sid, and SET writes that same Sid back, so the key does not
                // change. An entity whose Sid is not in the table updates zero rows without error.
                return "UPDATE OR ABORT `Account` SET `Sid` = ?,`MainAccountSid` = ?,`AccountId` = ?,`Type` = ?,`LicensePlate` = ?,`Alias` = ?,`ValidFrom` = ?,`State` = ? WHERE `Sid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Account entity) {
                // Positions 1 to 8 mirror the insert binder; both must stay in step with their own
                // SQL.
                statement.bindLong(1, entity.getSid());
                if (entity.getMainAccountSID() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, entity.getMainAccountSID());
                }
                if (entity.getAccountID() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getAccountID());
                }
                statement.bindLong(4, accountTypeConverter.toValue(entity.getType()));
                if (entity.getLicensePlate() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getLicensePlate());
                }
                if (entity.getAlias() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getAlias());
                }
                statement.bindLong(7, entity.getValidFrom());
                statement.bindLong(8, accountStateConverter.toValue(entity.getState()));
                // The WHERE placeholder gets the same Sid as position 1, so an update cannot move
                // a row to a different key.
                statement.bindLong(9, entity.getSid());
            }
        };
    }

    /**
     * Returns an empty list; the two converters used here are instantiated as fields of this
     * class.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Counts rows of Type 10 or 20 whose State is neither 1024 nor 1025. A row with a NULL State
     * is not counted, because State != 1024 evaluates to NULL rather than true for it. COUNT
     * always yields one row, so the else branch returning 0 only covers a cursor with no rows at
     * all.
     */
    @Override
    public int countActiveAccounts() {
        final String sql = "SELECT COUNT(Sid) FROM Account WHERE State != 1024 AND State != 1025 AND (Type = 20 OR Type = 10)";
        // Zero-argument query taken from Room's statement pool; it must go back to the pool, which
        // the finally block does after the cursor is closed.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        // Room check that throws when this blocking query is called from within a suspending
        // transaction.
        database.assertNotSuspendingTransaction();
        // false means the cursor is not copied into memory, so it stays open on the query until
        // closed; null means no cancellation signal is passed.
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            final int count;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            } else {
                count = 0;
            }
            return count;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Uses the same filter as countActiveAccounts, with the two Type terms in the other order. For
     * the same table contents, the list size therefore equals that count. Rows come back in no
     * fixed order because the query has no ORDER BY.
     */
    @Override
    public List<Account> getAllActiveAccounts() {
        final String sql = "SELECT * FROM Account WHERE State != 1024 AND State != 1025 AND (Type = 10 OR Type = 20)";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            // Indices are looked up by column name once, before the loop, so the mapping does not
            // depend on the column order of SELECT *. getColumnIndexOrThrow throws
            // IllegalArgumentException if a column is absent.
            final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "Sid");
            final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "MainAccountSid");
            final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "AccountId");
            final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "Type");
            final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "LicensePlate");
            final int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "Alias");
            final int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "ValidFrom");
            final int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "State");
            // Capacity comes from getCount, so the list is sized for every matching row up front.
            final List<Account> result = new ArrayList<Account>(cursor.getCount());
            // The cursor starts before the first row, so the loop visits each row once, and an
            // empty result gives an empty list, never null.
            while (cursor.moveToNext()) {
                final long tmpSid;
                // Sid and ValidFrom are read without an isNull check, so the code treats them as
                // always present.
                tmpSid = cursor.getLong(columnIndexOrThrow);
                final Long tmpMainAccountSid;
                // Nullable columns are tested with isNull first, so a NULL becomes null in the
                // Account rather than a default number or string.
                if (cursor.isNull(columnIndexOrThrow2)) {
                    tmpMainAccountSid = null;
                } else {
                    tmpMainAccountSid = cursor.getLong(columnIndexOrThrow2);
                }
                final String tmpAccountId;
                if (cursor.isNull(columnIndexOrThrow3)) {
                    tmpAccountId = null;
                } else {
                    tmpAccountId = cursor.getString(columnIndexOrThrow3);
                }
                final de.weltalor.umd.layer.model.database.account.AccountType tmpType;
                final int _tmp;
                // The stored int is turned back into an enum by the same converter instance that
                // produced it on write.
                _tmp = cursor.getInt(columnIndexOrThrow4);
                tmpType = accountTypeConverter.toAccountType(_tmp);
                final String tmpLicensePlate;
                if (cursor.isNull(columnIndexOrThrow5)) {
                    tmpLicensePlate = null;
                } else {
                    tmpLicensePlate = cursor.getString(columnIndexOrThrow5);
                }
                final String tmpAlias;
                if (cursor.isNull(columnIndexOrThrow6)) {
                    tmpAlias = null;
                } else {
                    tmpAlias = cursor.getString(columnIndexOrThrow6);
                }
                final long tmpValidFrom;
                tmpValidFrom = cursor.getLong(columnIndexOrThrow7);
                final de.weltalor.umd.layer.model.database.account.AccountState tmpState;
                final int _tmp_1;
                _tmp_1 = cursor.getInt(columnIndexOrThrow8);
                tmpState = accountStateConverter.toAccountState(_tmp_1);
                // The eight values are passed in column order, which must match the parameter
                // order of Account's constructor.
                final Account item = new Account(tmpSid, tmpMainAccountSid, tmpAccountId, tmpType, tmpLicensePlate, tmpAlias, tmpValidFrom, tmpState);
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Returns whether any row has this AccountId, whatever its State or Type. EXISTS yields one
     * row holding 0 or 1, and LIMIT 1 lets the inner query stop at the first match. A null
     * accountId is bound as NULL, and AccountId = NULL is never true in SQL, so null gives false.
     */
    @Override
    public boolean existsByAccountId(String accountId) {
        final String sql = "SELECT EXISTS(SELECT Sid FROM Account WHERE AccountId = ? LIMIT 1)";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        if (accountId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, accountId);
        }
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            final boolean result;
            if (cursor.moveToFirst()) {
                final int tmp;
                tmp = cursor.getInt(0);
                // A match yields 1 and no match yields 0, so any nonzero value counts as true.
                result = tmp != 0;
            } else {
                result = false;
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Runs the update inside a transaction; if handle throws, setTransactionSuccessful is skipped
     * and endTransaction rolls back. The affected-row count from handle is discarded, so the
     * caller is not told when no row had that Sid.
     */
    @Override
    public void updateAccount(Account account) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle binds the entity and executes the UPDATE once.
            deleteOrUpdateAdapter.handle(account);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Counts rows of Type 30 under the given MainAccountSid, excluding State 1024 and 1025. For
     * mainAccountSid 5, a row with MainAccountSid 5, Type 30 and State 0 counts; the same row with
     * State 1025, or with MainAccountSid NULL, does not.
     */
    @Override
    public int countGuestAccounts(long mainAccountSid) {
        final String sql = "SELECT COUNT(Sid) FROM Account WHERE State != 1024 AND State != 1025 AND MainAccountSid = ? AND Type = 30";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        int _argIndex = 1;
        // The parameter is a primitive long, so unlike the string lookups there is no NULL branch.
        statement.bindLong(_argIndex, mainAccountSid);
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            final int count;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            } else {
                count = 0;
            }
            return count;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Looks up a row by Sid with no State or Type filter, so a row in any state is returned. Only
     * the first row is read, and null comes back when no row has that Sid.
     */
    @Override
    public Account getAccountBySid(long sid) {
        final String sql = "SELECT * FROM Account WHERE Sid = ?";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        int _argIndex = 1;
        statement.bindLong(_argIndex, sid);
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "Sid");
            final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "MainAccountSid");
            final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "AccountId");
            final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "Type");
            final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "LicensePlate");
            final int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "Alias");
            final int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "ValidFrom");
            final int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "State");
            final Account _result;
            // moveToFirst is false on an empty result, which leads to the null return.
            if(cursor.moveToFirst()) {
                final long _tmpSid;
                _tmpSid = cursor.getLong(columnIndexOrThrow);
                final Long _tmpMainAccountSid;
                if (cursor.isNull(columnIndexOrThrow2)) {
                    _tmpMainAccountSid = null;
                } else {
                    _tmpMainAccountSid = cursor.getLong(columnIndexOrThrow2);
                }
                final String _tmpAccountId;
                if (cursor.isNull(columnIndexOrThrow3)) {
                    _tmpAccountId = null;
                } else {
                    _tmpAccountId = cursor.getString(columnIndexOrThrow3);
                }
                final AccountType _tmpType;
                final int _tmp;
                _tmp = cursor.getInt(columnIndexOrThrow4);
                _tmpType = accountTypeConverter.toAccountType(_tmp);
                final String _tmpLicensePlate;
                if (cursor.isNull(columnIndexOrThrow5)) {
                    _tmpLicensePlate = null;
                } else {
                    _tmpLicensePlate = cursor.getString(columnIndexOrThrow5);
                }
                final String _tmpAlias;
                if (cursor.isNull(columnIndexOrThrow6)) {
                    _tmpAlias = null;
                } else {
                    _tmpAlias = cursor.getString(columnIndexOrThrow6);
                }
                final long _tmpValidFrom;
                _tmpValidFrom = cursor.getLong(columnIndexOrThrow7);
                final AccountState _tmpState;
                final int _tmp_1;
                _tmp_1 = cursor.getInt(columnIndexOrThrow8);
                _tmpState = accountStateConverter.toAccountState(_tmp_1);
                _result = new Account(_tmpSid,_tmpMainAccountSid,_tmpAccountId,_tmpType,_tmpLicensePlate,_tmpAlias,_tmpValidFrom,_tmpState);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Inserts the whole list in one transaction; if any row throws, the transaction is never
     * marked successful and no row from the list is kept. Every entity uses the same INSERT OR
     * REPLACE, so a later list item with the same nonzero Sid replaces an earlier one. An empty
     * list opens and commits a transaction that writes nothing.
     */
    @Override
    public void insertAccounts(List<Account> accounts) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Binds and executes the insert statement once per entity, in list order.
            insertAdapter.insert(accounts);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Lists rows under one main account with the given type, excluding State 1024 and 1025. The
     * type is converted with toValue before binding, so it matches rows written through the same
     * converter. For a type whose value is 30, the result holds exactly the rows
     * countGuestAccounts counts for the same mainAccountSid.
     */
    @Override
    public List<Account> getAccountsByMainAccountAndType(long mainAccountSid, AccountType type) {
        final String sql = "SELECT * FROM Account WHERE State != 1024 AND State != 1025 AND MainAccountSid = ? AND Type = ?";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 2);
        int _argIndex = 1;
        statement.bindLong(_argIndex, mainAccountSid);
        _argIndex = 2;
        // There is no null check on type here, so handling of a null type rests on toValue.
        statement.bindLong(_argIndex, accountTypeConverter.toValue(type));
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "Sid");
            final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "MainAccountSid");
            final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "AccountId");
            final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "Type");
            final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "LicensePlate");
            final int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "Alias");
            final int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "ValidFrom");
            final int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "State");
            // An empty result gives an empty list.
            final List<Account> _result = new ArrayList<Account>(cursor.getCount());
            while(cursor.moveToNext()) {
                final Account _item;
                final long _tmpSid;
                _tmpSid = cursor.getLong(columnIndexOrThrow);
                final Long _tmpMainAccountSid;
                if (cursor.isNull(columnIndexOrThrow2)) {
                    _tmpMainAccountSid = null;
                } else {
                    _tmpMainAccountSid = cursor.getLong(columnIndexOrThrow2);
                }
                final String _tmpAccountId;
                if (cursor.isNull(columnIndexOrThrow3)) {
                    _tmpAccountId = null;
                } else {
                    _tmpAccountId = cursor.getString(columnIndexOrThrow3);
                }
                final AccountType _tmpType;
                final int _tmp;
                _tmp = cursor.getInt(columnIndexOrThrow4);
                _tmpType = accountTypeConverter.toAccountType(_tmp);
                final String _tmpLicensePlate;
                if (cursor.isNull(columnIndexOrThrow5)) {
                    _tmpLicensePlate = null;
                } else {
                    _tmpLicensePlate = cursor.getString(columnIndexOrThrow5);
                }
                final String _tmpAlias;
                if (cursor.isNull(columnIndexOrThrow6)) {
                    _tmpAlias = null;
                } else {
                    _tmpAlias = cursor.getString(columnIndexOrThrow6);
                }
                final long _tmpValidFrom;
                _tmpValidFrom = cursor.getLong(columnIndexOrThrow7);
                final AccountState _tmpState;
                final int _tmp_1;
                _tmp_1 = cursor.getInt(columnIndexOrThrow8);
                _tmpState = accountStateConverter.toAccountState(_tmp_1);
                _item = new Account(_tmpSid,_tmpMainAccountSid,_tmpAccountId,_tmpType,_tmpLicensePlate,_tmpAlias,_tmpValidFrom,_tmpState);
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Inserts one entity and returns the row id SQLite reports for the insert, boxed as Long. When
     * nullif turns a Sid of 0 into NULL, this returned value is the only place the caller sees the
     * id of the new row.
     */
    @Override
    public Long insertAccount(final Account account) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            final Long _result = insertAdapter.insertAndReturnId(account);
            // The id is read before the commit is marked. The finally block ends the transaction
            // before the value reaches the caller. If insertAndReturnId throws, the commit is
            // skipped and the row is rolled back.
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Works like getAccountsByMainAccountAndType without the MainAccountSid filter, so it also
     * returns rows whose MainAccountSid is NULL.
     */
    @Override
    public List<Account> getActiveAccountsByType(final AccountType type) {
        final String _sql = "SELECT * FROM Account WHERE State != 1024 AND State != 1025 AND Type = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Same conversion the insert binder applies, so the bound int lines up with stored Type
        // values.
        _statement.bindLong(_argIndex, accountTypeConverter.toValue(type));
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "Sid");
            final int _cursorIndexOfMainAccountSid = CursorUtil.getColumnIndexOrThrow(_cursor, "MainAccountSid");
            final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "AccountId");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
            final int _cursorIndexOfLicensePlate = CursorUtil.getColumnIndexOrThrow(_cursor, "LicensePlate");
            final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "Alias");
            final int _cursorIndexOfValidFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "ValidFrom");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "State");
            final List<Account> _result = new ArrayList<Account>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Account _item;
                final long _tmpSid;
                _tmpSid = _cursor.getLong(_cursorIndexOfSid);
                final Long _tmpMainAccountSid;
                if (_cursor.isNull(_cursorIndexOfMainAccountSid)) {
                    _tmpMainAccountSid = null;
                } else {
                    _tmpMainAccountSid = _cursor.getLong(_cursorIndexOfMainAccountSid);
                }
                final String _tmpAccountId;
                if (_cursor.isNull(_cursorIndexOfAccountId)) {
                    _tmpAccountId = null;
                } else {
                    _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
                }
                final AccountType _tmpType;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfType);
                _tmpType = accountTypeConverter.toAccountType(_tmp);
                final String _tmpLicensePlate;
                if (_cursor.isNull(_cursorIndexOfLicensePlate)) {
                    _tmpLicensePlate = null;
                } else {
                    _tmpLicensePlate = _cursor.getString(_cursorIndexOfLicensePlate);
                }
                final String _tmpAlias;
                if (_cursor.isNull(_cursorIndexOfAlias)) {
                    _tmpAlias = null;
                } else {
                    _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
                }
                final long _tmpValidFrom;
                _tmpValidFrom = _cursor.getLong(_cursorIndexOfValidFrom);
                final AccountState _tmpState;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfState);
                _tmpState = accountStateConverter.toAccountState(_tmp_1);
                _item = new Account(_tmpSid, _tmpMainAccountSid, _tmpAccountId, _tmpType, _tmpLicensePlate, _tmpAlias, _tmpValidFrom, _tmpState);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns whether some row with this alias has a State other than 1024 and 1025; Type is not
     * part of the filter. A row whose State is NULL fails this filter and also the one in
     * existsInvalidGuestAlias, so for such a row both methods return false. A null alias gives
     * false.
     */
    @Override
    public boolean existsActiveGuestAlias(final String alias) {
        final String _sql = "SELECT EXISTS(SELECT Sid FROM Account WHERE State != 1024 AND State != 1025 AND Alias = ? LIMIT 1)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (alias == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, alias);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final boolean _result;
            if (_cursor.moveToFirst()) {
                final int _tmp;
                _tmp = _cursor.getInt(0);
                _result = _tmp != 0;
            } else {
                _result = false;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Checks the opposite State set, matching only 1024 or 1025. If one alias appears on several
     * rows in different states, this method and existsActiveGuestAlias can both return true.
     */
    @Override
    public boolean existsInvalidGuestAlias(final String alias) {
        final String _sql = "SELECT EXISTS(SELECT Sid FROM Account WHERE (State = 1024 OR State = 1025) AND Alias = ? LIMIT 1)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (alias == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, alias);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final boolean _result;
            if (_cursor.moveToFirst()) {
                final int _tmp;
                _tmp = _cursor.getInt(0);
                _result = _tmp != 0;
            } else {
                _result = false;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the first row with this AccountId, or null if none. With no ORDER BY, which row
     * comes first is not fixed when several rows share the id. A null accountId matches nothing
     * and returns null.
     */
    @Override
    public Account getAccountByAccountId(final String accountId) {
        final String _sql = "SELECT * FROM Account WHERE AccountId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (accountId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, accountId);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "Sid");
            final int _cursorIndexOfMainAccountSid = CursorUtil.getColumnIndexOrThrow(_cursor, "MainAccountSid");
            final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "AccountId");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
            final int _cursorIndexOfLicensePlate = CursorUtil.getColumnIndexOrThrow(_cursor, "LicensePlate");
            final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "Alias");
            final int _cursorIndexOfValidFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "ValidFrom");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "State");
            final Account _result;
            // Only this first row is mapped; any further matching rows are ignored.
            if (_cursor.moveToFirst()) {
                final long _tmpSid;
                _tmpSid = _cursor.getLong(_cursorIndexOfSid);
                final Long _tmpMainAccountSid;
                if (_cursor.isNull(_cursorIndexOfMainAccountSid)) {
                    _tmpMainAccountSid = null;
                } else {
                    _tmpMainAccountSid = _cursor.getLong(_cursorIndexOfMainAccountSid);
                }
                final String _tmpAccountId;
                if (_cursor.isNull(_cursorIndexOfAccountId)) {
                    _tmpAccountId = null;
                } else {
                    _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
                }
                final AccountType _tmpType;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfType);
                _tmpType = accountTypeConverter.toAccountType(_tmp);
                final String _tmpLicensePlate;
                if (_cursor.isNull(_cursorIndexOfLicensePlate)) {
                    _tmpLicensePlate = null;
                } else {
                    _tmpLicensePlate = _cursor.getString(_cursorIndexOfLicensePlate);
                }
                final String _tmpAlias;
                if (_cursor.isNull(_cursorIndexOfAlias)) {
                    _tmpAlias = null;
                } else {
                    _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
                }
                final long _tmpValidFrom;
                _tmpValidFrom = _cursor.getLong(_cursorIndexOfValidFrom);
                final AccountState _tmpState;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfState);
                _tmpState = accountStateConverter.toAccountState(_tmp_1);
                _result = new Account(_tmpSid, _tmpMainAccountSid, _tmpAccountId, _tmpType, _tmpLicensePlate, _tmpAlias, _tmpValidFrom, _tmpState);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Looks up by Alias with no State or Type filter, so unlike existsActiveGuestAlias it also
     * returns rows in State 1024 or 1025. As with the AccountId lookup, only the first match is
     * returned, and a null alias yields null.
     */
    @Override
    public Account getAccountByAlias(final String alias) {
        final String _sql = "SELECT * FROM Account WHERE Alias = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (alias == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, alias);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "Sid");
            final int _cursorIndexOfMainAccountSid = CursorUtil.getColumnIndexOrThrow(_cursor, "MainAccountSid");
            final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "AccountId");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
            final int _cursorIndexOfLicensePlate = CursorUtil.getColumnIndexOrThrow(_cursor, "LicensePlate");
            final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "Alias");
            final int _cursorIndexOfValidFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "ValidFrom");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "State");
            final Account _result;
            if (_cursor.moveToFirst()) {
                final long _tmpSid;
                _tmpSid = _cursor.getLong(_cursorIndexOfSid);
                final Long _tmpMainAccountSid;
                if (_cursor.isNull(_cursorIndexOfMainAccountSid)) {
                    _tmpMainAccountSid = null;
                } else {
                    _tmpMainAccountSid = _cursor.getLong(_cursorIndexOfMainAccountSid);
                }
                final String _tmpAccountId;
                if (_cursor.isNull(_cursorIndexOfAccountId)) {
                    _tmpAccountId = null;
                } else {
                    _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
                }
                final AccountType _tmpType;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfType);
                _tmpType = accountTypeConverter.toAccountType(_tmp);
                final String _tmpLicensePlate;
                if (_cursor.isNull(_cursorIndexOfLicensePlate)) {
                    _tmpLicensePlate = null;
                } else {
                    _tmpLicensePlate = _cursor.getString(_cursorIndexOfLicensePlate);
                }
                final String _tmpAlias;
                if (_cursor.isNull(_cursorIndexOfAlias)) {
                    _tmpAlias = null;
                } else {
                    _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
                }
                final long _tmpValidFrom;
                _tmpValidFrom = _cursor.getLong(_cursorIndexOfValidFrom);
                final AccountState _tmpState;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfState);
                _tmpState = accountStateConverter.toAccountState(_tmp_1);
                _result = new Account(_tmpSid, _tmpMainAccountSid, _tmpAccountId, _tmpType, _tmpLicensePlate, _tmpAlias, _tmpValidFrom, _tmpState);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed first, then the statement goes back to Room's pool; both steps
            // run even when mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
