package com.calvenia.datacenter.repository;

/**
 * The user's wallet: balance, withdrawals and their logs (/api/user/account/...). The screens build their requests themselves; this is the shared instance they start
 * from.
 */
public class AccountRepository {

    public static volatile AccountRepository instance;

    public static AccountRepository getInstance() {
        if (instance == null) {
            synchronized (AccountRepository.class) {
                if (instance == null) {
                    instance = new AccountRepository();
                }
            }
        }
        return instance;
    }
}
