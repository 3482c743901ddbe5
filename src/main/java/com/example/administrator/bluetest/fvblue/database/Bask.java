package com.example.administrator.bluetest.fvblue.database;

import com.example.administrator.bluetest.fvblue.http.bean.Key;
import com.example.administrator.bluetest.fvblue.http.bean.Record;

import java.util.List;

/**
 * The SDK's local store: keys (offalKey), unreported door records (OffalRecord) and, per tenant,
 * the address and token records are reported with (OffalData).
 */
public interface Bask {

    List<Record> viewPreson(String tenantcode);

    void intoRecord(Record r);

    void intoKeys(List<Key> keys);

    void delete(String id);

    void deleteKeys();

    List<Key> getKeys();

    List<String> group();

    int getrows(String name);

    void update(String id, int num);

    Record getRecord(String id);

    String getAccessToken(String tenantcode);

    void setDataInfo(String tenantcode, String url, String token);

    String getUrl(String tenantcode);
}
