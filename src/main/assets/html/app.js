/*
 * Shared script of the app's pages (html/{jp,cn,en}/*.html).
 * Pages talk to the app by opening "app:<command>/<param>/..." links, one at a time: the next
 * command waits for the app's notifyResult() (or a short timeout, for commands that send none).
 * The app answers by calling the notify*() functions below, which show what they receive.
 */
var App = {queue: [], busy: null, timer: null};

App.lang = (location.pathname.match(/\/(jp|cn|en)\//) || [0, 'jp'])[1];

App.text = {
  jp: {saved: '保存しました。', error: '通信エラーが発生しました。', none: 'ありません。', registered: '予約を登録しました。',
       notFound: '予約が見つかりません。', unpaid: 'お支払いが済んでいません。フロントでお支払いください。',
       status: 'チェックイン状況: ', checkIn: 'チェックイン', sign: 'サインしてチェックイン', checkOut: 'チェックアウト',
       sites: '予約サイト', register: '予約番号を登録', room: '部屋', open: '解錠する', count: '件',
       noProfile: 'プロフィール未登録', noPhone: '電話番号を入力してください。'},
  cn: {saved: '已保存。', error: '通信错误。', none: '没有。', registered: '已登记预订。',
       notFound: '未找到预订。', unpaid: '尚未付款。请在前台付款。',
       status: '入住状态: ', checkIn: '办理入住', sign: '签名并入住', checkOut: '退房',
       sites: '预订网站', register: '登记预订号码', room: '房间', open: '开锁', count: '件',
       noProfile: '未登记个人资料', noPhone: '请输入电话号码。'},
  en: {saved: 'Saved.', error: 'A network error occurred.', none: 'None.', registered: 'Reservation registered.',
       notFound: 'Reservation not found.', unpaid: 'Payment is not complete. Please pay at the front desk.',
       status: 'Check-in status: ', checkIn: 'Check in', sign: 'Sign and check in', checkOut: 'Check out',
       sites: 'Booking sites', register: 'Register reservation no.', room: 'Room', open: 'Unlock', count: '',
       noProfile: 'no profile yet', noPhone: 'Please enter your phone number.'}
};
App.t = function (key) { return App.text[App.lang][key]; };

/* ---- sending ---- */

// A parameter wrapped in App.plain() keeps '+' as is (the app reads it without URL decoding).
App.plain = function (v) { return {plain: String(v)}; };

App.send = function (cmd, params, done) {
  var parts = [cmd];
  (params || []).forEach(function (p) {
    if (p && typeof p === 'object') parts.push(encodeURIComponent(p.plain).replace(/%2B/g, '+'));
    else parts.push(encodeURIComponent(p === undefined || p === null ? '' : String(p)));
  });
  App.queue.push({cmd: cmd, url: 'app:' + parts.join('/'), done: done});
  App.pump();
};

App.pump = function () {
  if (App.busy || App.queue.length === 0) return;
  App.busy = App.queue.shift();
  App.timer = setTimeout(function () { App.finish(App.busy.cmd, ''); }, 1500);
  var a = document.createElement('a');
  a.href = App.busy.url;
  document.body.appendChild(a);
  a.click();
  document.body.removeChild(a);
};

App.finish = function (cmd, error) {
  var item = App.busy;
  if (!item || item.cmd !== cmd) return;
  clearTimeout(App.timer);
  App.busy = null;
  if (item.done) item.done(error);
  App.pump();
};

/* ---- small helpers ---- */

App.$ = function (id) { return document.getElementById(id); };
App.msg = function (text) { var m = App.$('msg'); if (m) m.textContent = text; };
App.parse = function (json) { try { return JSON.parse(json); } catch (e) { return null; } };
App.list = function (json) {
  var o = typeof json === 'string' ? App.parse(json) : json;
  var d = o && o.data !== undefined ? o.data : o;
  return Array.isArray(d) ? d : [];
};
App.el = function (tag, text, parent) {
  var e = document.createElement(tag);
  if (text !== undefined && text !== null) e.textContent = text;
  if (parent) parent.appendChild(e);
  return e;
};
App.button = function (text, parent, onclick) {
  var b = App.el('button', text, parent);
  b.type = 'button';
  b.onclick = onclick;
  return b;
};
App.options = function (select, items, first) {
  if (!select) return;
  select.innerHTML = '';
  if (first !== undefined) App.el('option', first, select).value = '';
  items.forEach(function (it) {
    var o = App.el('option', it.name || it.region_name || it.sub_region_name || it.id, select);
    o.value = it.id !== undefined ? it.id : (it.sub_region_id || it.region_id || '');
  });
};
App.hash = function () { return decodeURIComponent(location.hash.replace(/^#/, '')); };
App.value = function (id) { var e = App.$(id); return e ? e.value.trim() : ''; };
App.dates = function (r) {
  var day = function (d) { return (d || '').replace('T', ' ').slice(0, 16); };
  return day(r.ExpDateFrom) + ' - ' + day(r.ExpDateTo);
};

// One reservation as a list item: hotel, number, dates, room.
App.reservation = function (r, ul) {
  var li = App.el('li', null, ul);
  if (r.image_url) { var img = App.el('img', null, li); img.src = r.image_url; img.alt = ''; }
  App.el('b', r.name || r.hotel_name || r.hotel_id || '', li);
  App.el('div', (r.ResvNo || r.reserve_no || '') + '  ' + App.dates(r), li);
  if (r.Room) App.el('div', App.t('room') + ' ' + r.Room, li);
  return li;
};
App.reservations = function (id, json, each) {
  var ul = App.$(id);
  if (!ul) return;
  ul.innerHTML = '';
  var items = App.list(json);
  if (items.length === 0) App.el('li', App.t('none'), ul);
  items.forEach(function (r) { var li = App.reservation(r, ul); if (each) each(r, li); });
};

/* ---- callbacks the app calls ---- */

function notifyResult(cmd, error) {
  if (error) App.msg(error);
  App.finish(cmd, error);
}
function notifyNetworkError() { App.msg(App.t('error')); }
function closeDialog() { App.msg(''); }

// Profile
function notifyUser(json) {
  var u = App.parse(json) || {};
  var set = function (id, v) { var e = App.$(id); if (e && v !== undefined && v !== null) e.value = v; };
  set('firstName', u.firstName); set('middleName', u.middleName); set('lastName', u.lastName);
  set('phone', u.phone);
  App.user = u;
}
function notifyAddr(json) {
  var sel = App.$('country');
  App.options(sel, App.list(json), '-');
  if (sel && App.user && App.user.country) {
    sel.value = App.user.country;
    App.send('requestAddrSub', [sel.value]);
  }
}
function notifyAddrSub(json) {
  var sel = App.$('area'), items = App.list(json);
  App.options(sel, items, '-');
  if (sel) {
    sel.parentNode.style.display = items.length ? '' : 'none';
    if (App.user && App.user.area) sel.value = App.user.area;
  }
}
function notifyUserName(first, last) {
  if (App.$('firstName')) App.$('firstName').value = first || '';
  if (App.$('lastName')) App.$('lastName').value = last || '';
}
function notifyUserPhone(phone) {
  if (App.$('phone') && phone && phone !== 'null') App.$('phone').value = phone;
}
function initReservationInput(phone) { notifyUserPhone(phone); }

// Hotel search
function notifyRegion(json) { App.options(App.$('region'), App.list(json), '-'); }
// No '-' entry: the first sub-region is selected, and a page that searches on a change
// (reservation_input) searches it at once, as a fill fires no onchange.
function notifyRegionSub(json) {
  var sel = App.$('regionSub'), items = App.list(json);
  App.options(sel, items);
  if (sel && sel.onchange && items.length) sel.onchange();
}
function notifyHotelList(json) {
  var hotels = App.list(json);
  App.hotels = hotels;
  var sel = App.$('hotel');
  if (sel) { App.options(sel, hotels, '-'); return; }
  var ul = App.$('hotels');
  if (!ul) return;
  ul.innerHTML = '';
  if (hotels.length === 0) App.el('li', App.t('none'), ul);
  hotels.forEach(function (h) {
    var li = App.el('li', null, ul);
    if (h.image_url) { var img = App.el('img', null, li); img.src = h.image_url; img.alt = ''; }
    App.el('b', h.name, li);
    App.el('div', (h.addr1 || '') + (h.addr2 || ''), li);
    var sites = App.el('div', null, li);
    sites.id = 'sites-' + h.id;
    App.button(App.t('sites'), li, function () { App.siteHotel = h.id; App.send('requestReservationSite', [h.id]); });
    var a = App.el('a', App.t('register'), li);
    a.href = 'reservation_input.html#' + encodeURIComponent(App.hotelJson(h));
  });
}
function notifyReservationSite(json) {
  var box = App.$('sites-' + App.siteHotel);
  if (!box) return;
  box.innerHTML = '';
  var sites = App.list(json);
  if (sites.length === 0) App.el('span', App.t('none'), box);
  sites.forEach(function (s) {
    var a = App.el('a', s.name || s.url, box);
    a.href = s.url;
    App.el('br', null, box);
  });
}
// The hotel as registReserveNumber takes it.
App.hotelJson = function (h) {
  return JSON.stringify({data: {id: h.id, addr1: h.addr1 || '', addr2: h.addr2 || '', name: h.name || '',
    mark_image_url: h.mark_image_url || '', image_url: h.image_url || ''}});
};

// Reservations
function notifyReserveNumber(reply) {
  if (reply === 'not_found') { App.msg(App.t('notFound')); return; }
  App.msg(App.t('registered'));
  var next = App.$('next');
  if (next) next.style.display = '';
}
function notifyBookingCount(n) {
  var e = App.$('bookingCount');
  if (e) e.textContent = n < 0 ? '(' + App.t('noProfile') + ')' : '(' + n + App.t('count') + ')';
}
function notifyBookingList(json) { App.reservations('reservations', json); }
function notifyLodgingHistoryList(json) { App.reservations('history', json); }
function notifyReserveInfo(json) {
  var r = App.parse(json);
  App.current = r && !Array.isArray(r) ? r : null;
  var ul = App.$('reservation');
  if (!ul) return;
  ul.innerHTML = '';
  if (!App.current) { App.el('li', App.t('notFound'), ul); return; }
  App.reservation(App.current, ul);
  App.$('checkoutButton').style.display = '';
}

// Check-in
function notifyCheckInCount(n) {
  var e = App.$('checkInCount');
  if (e) e.textContent = '(' + n + App.t('count') + ')';
}
function notifyCheckInList(json) {
  App.reservations('checkins', json, function (r, li) {
    App.button(App.t('checkIn'), li, function () { App.send('registCheckIn', [r.ResvNo]); });
    var a = App.el('a', App.t('sign'), li);
    a.href = 'sign.html#' + encodeURIComponent(r.ResvNo);
  });
}
function notifyRegistCheckIn(result) {
  var o = typeof result === 'object' ? result : null;
  if (o && o.data && o.data.movelocation === '100') { location.href = 'unlock.html'; return; }
  if (result === 'not_found') App.msg(App.t('notFound'));
  else if (result === '99') App.msg(App.t('unpaid'));
  else App.msg(App.t('status') + result);
}

// Mobile keys
function notifyMobileKeyList(json) {
  App.reservations('keys', json, function (r, li) {
    App.button(App.t('open'), li, function () { App.send('showRoomCard'); });
    // Stays with a key are the checked-in ones: check-out starts here.
    var a = App.el('a', App.t('checkOut'), li);
    a.href = 'checkout.html#' + encodeURIComponent(r.ResvNo);
  });
}

/* ---- page actions ---- */

App.setLanguage = function (n, page) {
  var folder = ['', 'jp', 'cn', 'en'][n];
  App.send('setLanguege', [n], function () { location.href = '../' + folder + '/' + page; });
};

App.saveWelcome = function () {
  // The app cannot take an empty phone (registUserPhone/ loses its parameter).
  if (!App.value('phone')) { App.msg(App.t('noPhone')); return; }
  App.send('registUserName', [App.value('firstName'), App.value('lastName')], function (err) {
    if (err) return;
    App.send('registUserPhone', [App.plain(App.value('phone'))], function (err2) {
      if (!err2) App.send('skip');
    });
  });
};

App.saveProfile = function () {
  App.send('registUser', [App.value('firstName'), App.value('lastName'), App.plain(App.value('phone')),
    App.value('country'), App.value('area'), App.value('middleName') || 'null'], function (err) {
    if (!err) App.msg(App.t('saved'));
  });
};

App.searchRegion = function () {
  App.send('requestHotelList', [App.value('region'), App.value('regionSub')]);
};

App.registerReservation = function () {
  var hotel = App.fixedHotel;
  if (!hotel) {
    var id = App.value('hotel');
    (App.hotels || []).forEach(function (h) { if (String(h.id) === id) hotel = h; });
  }
  if (!hotel) return;
  App.send('registReserveNumber', [App.value('reserveNo'), hotel.id, App.hotelJson(hotel), App.value('phone'),
    App.$('savePhone').checked ? 'true' : 'false']);
};

App.checkout = function () {
  var r = App.current;
  if (r) App.send('checkout', [App.plain(r.ResvNo), App.plain(r.Room || ''), App.plain(r.hotel_id)]);
};

App.signCheckIn = function () {
  App.send('signCheckIn', [App.hash(), App.value('sign')]);
};

// What each page asks for when it opens.
App.start = {
  welcome: function () { App.send('requestUserName'); App.send('requestUserPhone'); },
  input: function () {
    App.$('language').value = {jp: '1', cn: '2', en: '3'}[App.lang];
    App.send('requestUser');
  },
  home: function () { App.send('requestBookingCount'); App.send('requestCheckInCount'); },
  hotel_1: function () { App.send('requestSearchHotelScreen'); },
  reservation_input: function () {
    var h = App.parse(App.hash());
    if (h && h.data) {
      App.fixedHotel = h.data;
      App.$('hotelName').textContent = h.data.name;
      App.$('hotelName').parentNode.style.display = '';
      App.$('picker').style.display = 'none';
    } else {
      App.send('requestRegion');
    }
    App.send('initReservationInput');
  },
  reservation_list: function () { App.send('requestBookingList'); },
  checkout: function () { App.send('requestReserveInfo', [App.hash()]); },
  lodging_history: function () { App.send('getLodgingHistory'); },
  checkInList: function () { App.send('requestCheckInList'); },
  sign: function () { App.$('resvNo').textContent = App.hash(); },
  unlock: function () { App.send('requestMobileKeyList'); }
};

window.addEventListener('load', function () {
  // The app shows this title on the return bar of the next page.
  App.send('setReturnLabel', [document.title]);
  var f = App.start[document.body.getAttribute('data-page')];
  if (f) f();
});
