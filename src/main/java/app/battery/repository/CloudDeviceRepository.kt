/*
 * Adapts the cloud-device DAO to RxJava. Reads become a Single of the whole stored list, writes
 * become Completables, and getDevice picks one entry from that list in memory. Only insertDevice
 * adds a scheduler; the other calls run on whatever thread subscribes.
 */
package app.battery.repository

import app.battery.CloudDeviceDao
import app.device.RemoteDevice
import cloudmodel.AccountState
import cloudmodel.CloudAccount
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

/**
 * The devices known through the cloud, as stored in remote_device.
 */
class CloudDeviceRepository(private val dao: CloudDeviceDao) {

    /**
     * Single.fromPublisher takes the publisher's one item and fails with NoSuchElementException
     * when none arrives. getDevice and accountState both read through here.
     */
    fun getDevices(): Single<List<RemoteDevice>> = Single.fromPublisher(dao.getAll().toFlowable())

    /**
     * The device with the id; an error when it is not stored.
     */
    fun getDevice(id: String): Observable<RemoteDevice> = getDevices().map { devices -> devices.first { it.id == id } }.toObservable()

    /**
     * Runs on io, as cloud reads deliver on the main thread, where Room refuses to write.
     */
    fun insertDevice(device: RemoteDevice): Completable = Completable.fromPublisher(dao.insert(device).toFlowable<Any>())
        .subscribeOn(Schedulers.io())

    /**
     * Completes when the DAO's delete completes, ignoring any item it emits.
     */
    fun delete(id: String): Completable = Completable.fromPublisher(dao.delete(id).toFlowable<Any>())

    /**
     * The signed-in account as the stored cloud devices show it, read when current() is called.
     */
    fun accountState(): AccountState = AccountState { CloudAccount(getDevices().blockingGet()) }

    fun clear(): Completable = Completable.fromPublisher(dao.deleteAll().toFlowable<Any>())
}
