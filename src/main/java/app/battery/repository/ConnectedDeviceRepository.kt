/*
 * The same RxJava adapter as the cloud repository, for paired wearables. Reads return the whole
 * list as a Single, the id lookup filters it in memory, and inserts and deletes are Completables
 * with no scheduler of their own.
 */
package app.battery.repository

import app.battery.ConnectedDeviceDao
import devicestate.ConnectedDevice
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

/**
 * The wearables paired with this phone, as stored in connected_device.
 */
class ConnectedDeviceRepository(private val dao: ConnectedDeviceDao) {

    fun getDevices(): Single<List<ConnectedDevice>> = Single.fromPublisher(dao.getAll().toFlowable())

    /**
     * The device with the id; an error when it is not stored.
     */
    fun getDevice(id: String): Observable<ConnectedDevice> = getDevices().map { devices -> devices.first { it.id == id } }.toObservable()

    /**
     * Unlike the cloud insert, this adds no subscribeOn, so the caller picks the thread.
     */
    fun insertDevice(device: ConnectedDevice): Completable = Completable.fromPublisher(dao.insert(device).toFlowable<Any>())

    fun delete(id: String): Completable = Completable.fromPublisher(dao.delete(id).toFlowable<Any>())
}
