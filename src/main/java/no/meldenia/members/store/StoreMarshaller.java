package no.meldenia.members.store;

import java.util.ArrayList;
import java.util.List;

import no.meldenia.members.domain.DailyHours;
import no.meldenia.members.domain.InStoreService;
import no.meldenia.members.domain.InStoreServiceType;
import no.meldenia.members.domain.OpeningHours;
import no.meldenia.members.domain.Store;
import no.meldenia.members.transport.TDailyHours;
import no.meldenia.members.transport.TInStoreService;
import no.meldenia.members.transport.TInStoreServiceType;
import no.meldenia.members.transport.TOpeningHours;
import no.meldenia.members.transport.TStore;

public class StoreMarshaller {

  public static List<Store> toDomain(TStore[] tStoreList) {
    List<Store> storeList = new ArrayList<>();

    // A null or empty array gives an empty, modifiable list rather than null.
    if (tStoreList != null && tStoreList.length > 0) {
      for (final TStore tStore : tStoreList) {
        storeList.add(toDomain(tStore));
      }
    }

    return storeList;
  }

  private static Store toDomain(TStore tStore) {
    Store store = new Store();

    store.id = tStore.id;
    store.name = tStore.name;
    store.chainId = tStore.chainId;

    store.addressLine1 = tStore.addressLine1;
    store.addressLine2 = tStore.addressLine2;
    store.phoneNumber = tStore.phoneNumber;
    store.postalCode = tStore.postalCode;
    store.city = tStore.city;
    // Coordinates are copied as they are, so a null coordinate stays null and
    // canComputeStoreDistance reports false for that store.
    store.lat = tStore.lat;
    store.lng = tStore.lng;
    store.openingHours = toDomain(tStore.openingHours);

    store.storeServices = toDomain(tStore.inStoreServices);
    store.hasStoreOffers = tStore.hasStoreOffers;

    store.comment = tStore.comment;
    return store;
  }

  private static OpeningHours toDomain(TOpeningHours tOpeningHours) {
    OpeningHours openingHours = new OpeningHours();
    openingHours.isOpenNow = tOpeningHours.isOpenNow;
    openingHours.today = toDomain(tOpeningHours.today);
    // Day order follows the transport array.
    openingHours.listOfDays = toDomain(tOpeningHours.listOfDays);
    return openingHours;
  }

  private static DailyHours toDomain(TDailyHours tDailyHours) {
    DailyHours dailyHours = new DailyHours();
    dailyHours.text = tDailyHours.text;
    dailyHours.isSpecial = tDailyHours.isSpecial;
    return dailyHours;
  }

  private static List<DailyHours> toDomain(TDailyHours[] tDailyHourses) {
    List<DailyHours> dailyHoursList = new ArrayList<>();

    for (TDailyHours tDailyHours : tDailyHourses) {
      dailyHoursList.add(toDomain(tDailyHours));
    }

    return dailyHoursList;
  }

  private static List<InStoreService> toDomain(TInStoreService[] tInStoreServices) {
    List<InStoreService> inStoreServiceList = new ArrayList<>();
    for (final TInStoreService tInStoreService : tInStoreServices) {
      inStoreServiceList.add(toDomain(tInStoreService));
    }
    return inStoreServiceList;
  }

  private static InStoreService toDomain(TInStoreService tInStoreService) {
    InStoreServiceType inStoreServiceType = toDomain(tInStoreService.inStoreServiceType);
    return new InStoreService(inStoreServiceType, tInStoreService.customerFacingName);
  }

  private static InStoreServiceType toDomain(TInStoreServiceType tInStoreServiceType) {
    // Each listed transport constant maps to the domain constant of the same name, and any other
    // constant becomes DEFAULT. A null type throws when the switch reads it.
    switch (tInStoreServiceType) {
      case MY_PACK:
        return InStoreServiceType.MY_PACK;
      case RIKSTOTO:
        return InStoreServiceType.RIKSTOTO;
      case POST:
        return InStoreServiceType.POST;
      case ATM:
        return InStoreServiceType.ATM;
      case MONEY_GAMES:
        return InStoreServiceType.MONEY_GAMES;
      case MEMBER_OFFER:
        return InStoreServiceType.MEMBER_OFFER;
      default:
        return InStoreServiceType.DEFAULT;
    }
  }
}
