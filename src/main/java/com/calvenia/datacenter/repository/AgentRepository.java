package com.calvenia.datacenter.repository;

/**
 * The user's agent rebates (/api/user/agent/...). The screens build their requests themselves; this is the shared instance they start
 * from.
 */
public class AgentRepository {

    public static volatile AgentRepository instance;

    public static AgentRepository getInstance() {
        if (instance == null) {
            synchronized (AgentRepository.class) {
                if (instance == null) {
                    instance = new AgentRepository();
                }
            }
        }
        return instance;
    }
}
